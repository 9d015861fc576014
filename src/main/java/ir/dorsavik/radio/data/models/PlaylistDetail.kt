/*
 * Holds one playlist with `cover_url` mapped to coverUrl and a nullable list of PlaylistTrack
 * entries.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class PlaylistDetail(
    val id: Int? = null,
    val title: String? = null,
    val description: String? = null,
    @Json(name = "cover_url") val coverUrl: String? = null,
    val tracks: List<PlaylistTrack>? = null,
)
