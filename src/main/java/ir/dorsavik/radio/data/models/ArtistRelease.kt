package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

/**
 * One discography entry as returned by the API. [toPlaylistTrack] converts it
 * into a [PlaylistTrack].
 */
data class ArtistRelease(
    val id: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val type: String? = "Single",
    @Json(name = "artwork_url") val artworkUrl: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    val year: String? = null,
    @Json(name = "stream_url") val streamUrl: String? = null,
    val duration: Int? = null,
) {
    /**
     * Releases without an id all get the same track id, "rel".
     */
    fun toPlaylistTrack(): PlaylistTrack = PlaylistTrack(
        trackType = "release",
        id = id ?: "rel",
        title = title,
        artist = artist,
        artworkUrl = artworkUrl,
        streamUrl = streamUrl,
        duration = duration,
    )

    /** Single-track station wrapping just this release. */
    fun toStation(): Station {
        val track = toPlaylistTrack()
        // trackIndex 0 and trackCount 1 match the one-item tracks list. A release without an id gets
        // the station id "release-single" but the track id "rel".
        return Station(
            genre = "release-${id ?: "single"}",
            serverName = title ?: "Track",
            artist = artist ?: "",
            title = title,
            streamUrl = streamUrl,
            artworkUrl = artworkUrl,
            source = "release",
            trackIndex = 0,
            trackCount = 1,
            tracks = listOf(track),
        )
    }
}
