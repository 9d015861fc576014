/*
 * Carries a lyrics result: found and synced flags, title, artist, lines, and elapsed_seconds read
 * into elapsedSeconds.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class LyricsData(
    val found: Boolean? = null,
    val synced: Boolean? = null,
    val title: String? = null,
    val artist: String? = null,
    val lines: List<LyricsLine>? = null,
    @Json(name = "elapsed_seconds") val elapsedSeconds: Double? = null,
)
