/*
 * Holds a recognized track read from JSON and turns it into a one-track Station, so it plays like
 * any other station. The title's hash code drives the playlist track id, its trackId and the
 * station genre, so two tracks with the same title get the same ids.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json
import java.net.URLEncoder

data class ShazamTrack(
    val title: String,
    val artist: String,
    val genre: String? = null,
    @Json(name = "artwork_url") val artworkUrl: String? = null,
    @Json(name = "stream_url") val streamUrl: String? = null,
    val duration: Int? = 210,
) {
    fun toStation(): Station {
        // Encoding stops spaces and symbols in the title or artist from breaking the query string
        // of the built stream path.
        val safeTitle = URLEncoder.encode(title, "UTF-8")
        val safeArtist = URLEncoder.encode(artist, "UTF-8")

        // Without a usable stream URL, build a stream path from title and artist
        val audioUrl = if (streamUrl.isNullOrBlank())
            "/stream/spotify-shz-${System.currentTimeMillis()}?title=$safeTitle&artist=$safeArtist"
        else streamUrl

        // When duration is null, the track falls back to 210, the same as the constructor default.
        // The built path changes on every call because of the timestamp.
        val track = PlaylistTrack(
            id = title.hashCode().toString(),
            trackType = "spotify",
            trackId = "shz-${title.hashCode()}",
            title = title, artist = artist,
            artworkUrl = artworkUrl, streamUrl = audioUrl,
            duration = duration ?: 210
        )
        return Station(
            genre = "spotify-shz-${title.hashCode()}",
            serverName = title, artist = artist,
            streamUrl = audioUrl,
            artworkUrl = artworkUrl, category = "spotify",
            displayGenre = "اسپاتیفای • Spotify",
            tracks = listOf(track)
        )
    }
}
