/*
 * Moshi-mapped track description with snake_case JSON keys where annotated; every field is
 * nullable but none has a default, so each must be passed when constructing it.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class TelegramTokenBody(
    @Json(name = "track_type") val trackType: String?,
    @Json(name = "track_id") val trackId: String?,
    val title: String?,
    val artist: String?,
    @Json(name = "stream_url") val streamUrl: String?,
    @Json(name = "artwork_url") val artworkUrl: String?,
    val seconds: Int?
)
