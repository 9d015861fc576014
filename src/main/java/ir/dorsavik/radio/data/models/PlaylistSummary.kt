/*
 * Holds a short playlist entry where id alone is non-null with no default; `cover_url` and
 * `track_count` map to camel-case names.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class PlaylistSummary(
    val id: Int,
    val title: String? = null,
    val description: String? = null,
    @Json(name = "cover_url") val coverUrl: String? = null,
    @Json(name = "track_count") val trackCount: Int? = null,
)
