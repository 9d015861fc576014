/*
 * Holds one track's fields, each optional and null by default, with stream_url and artwork_url
 * read from snake-case keys.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class SpotifyTrack(
    val id: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val duration: Int? = null,
    @Json(name = "stream_url") val streamUrl: String? = null,
    @Json(name = "artwork_url") val artworkUrl: String? = null,
)
