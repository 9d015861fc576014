/*
 * Describes a parsed item with optional fields and nested tracks. The two getters merge keys that
 * may carry the same data.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class SpotifyEntity(
    val id: String? = null,
    val type: String? = null,
    val kind: String? = null,
    val title: String? = null,
    val artist: String? = null,
    @Json(name = "cover_url") val coverUrl: String? = null,
    @Json(name = "artwork_url") val artworkUrl: String? = null,
    @Json(name = "track_count") val trackCount: Int? = null,
    val tracks: List<SpotifyTrack>? = null,
) {
    /**
     * Uses type first and falls back to kind; it is null only when both are missing.
     */
    val resolvedType: String? get() = type ?: kind
    /**
     * When both are set, coverUrl wins over artworkUrl.
     */
    val resolvedCover: String? get() = coverUrl ?: artworkUrl
}
