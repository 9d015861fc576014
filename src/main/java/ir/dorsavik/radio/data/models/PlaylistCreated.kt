/*
 * Holds a created playlist's id, title and `share_id`-mapped shareId, all nullable.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class PlaylistCreated(
    val id: Int? = null,
    val title: String? = null,
    @Json(name = "share_id") val shareId: String? = null,
)
