package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

/**
 * A track sent to a playlist or to the favourites toggle, with the same keys as [PlaylistTrack].
 */
data class TrackBody(
    @Json(name = "track_type") val trackType: String?,
    @Json(name = "track_id") val trackId: String?,
    val title: String?,
    val artist: String?,
    @Json(name = "artwork_url") val artworkUrl: String?,
    @Json(name = "stream_url") val streamUrl: String?,
    val duration: Int?,
)
