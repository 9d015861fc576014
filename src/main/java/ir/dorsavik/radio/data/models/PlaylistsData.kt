/*
 * Holds an optional playlist list and favorites count, the count read from the favorites_count
 * key.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class PlaylistsData(
    val playlists: List<PlaylistSummary>? = null,
    @Json(name = "favorites_count") val favoritesCount: Int? = null
)
