package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

/**
 * An album on an artist's profile. [tracks] may be absent, in which case only
 * [trackCount] describes its size.
 */
data class ArtistAlbum(
    val id: String,
    val title: String,
    val artist: String? = null,
    @param:Json(name = "artwork_url") val artworkUrl: String? = null,
    @param:Json(name = "release_date") val releaseDate: String? = null,
    val year: String? = null,
    @param:Json(name = "track_count") val trackCount: Int? = null,
    val tracks: List<PlaylistTrack>? = null,
) {
    /**
     * Builds a [Station] representing this album, starting on track
     * [startTrackIndex] of its own tracklist. The index is clamped to the
     * tracklist; without tracks it falls back to 0 and the station's track
     * count comes from [trackCount] (or 1).
     */
    fun toStation(startTrackIndex: Int = 0): Station {
        val resolvedTracks = tracks
        // The empty check must come first, because coerceIn(0, -1) throws on an empty list. With 5
        // tracks, 9 becomes 4 and -2 becomes 0.
        val clampedIndex = if (resolvedTracks.isNullOrEmpty()) 0 else startTrackIndex.coerceIn(0, resolvedTracks.size - 1)
        // Null when there are no tracks, so serverName, artist, artworkUrl fall back to the album's own fields
        // and streamUrl stays null.
        val startingTrack = resolvedTracks?.getOrNull(clampedIndex)
        // A present but empty tracklist gives trackCount 0, not the reported [trackCount].
        return Station(
            genre = "album-$id",
            serverName = startingTrack?.title ?: title,
            artist = startingTrack?.artist ?: artist.orEmpty(),
            title = title,
            streamUrl = startingTrack?.streamUrl,
            artworkUrl = startingTrack?.artworkUrl ?: artworkUrl,
            source = "album",
            trackIndex = clampedIndex,
            trackCount = resolvedTracks?.size ?: trackCount ?: 1,
            tracks = resolvedTracks ?: emptyList(),
        )
    }
}
