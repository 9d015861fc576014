/*
 * Holds a radio station or playlist decoded from snake_case JSON by Moshi, and works out display
 * and playback values from it. A station counts as on-demand when it has tracks. In that case the
 * wrapped index picks the current track, and that track's title, artist, artwork and stream URL
 * take priority over the station's own fields. Radio stations use the station fields directly.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

/**
 * A single radio station or on-demand playlist entry.
 *
 * @Json(name = ...) maps the snake_case wire names onto the camelCase properties.
 */
data class Station(
    val genre: String,
    val title: String? = null,
    val artist: String? = null,
    @Json(name = "server_name") val serverName: String? = null,
    @Json(name = "stream_url") val streamUrl: String? = null,
    @Json(name = "artwork_url") val artworkUrl: String? = null,
    val source: String? = null,
    val category: String? = null,
    @Json(name = "display_genre") val displayGenre: String? = null,
    @Json(name = "track_index") val trackIndex: Int? = null,
    @Json(name = "track_count") val trackCount: Int? = null,
    val tracks: List<PlaylistTrack>? = null,
    @Json(name = "elapsed_seconds") val elapsedSeconds: Double? = null,
) {
    /**
     * A null list and an empty list both count as radio, so every track-based getter below falls
     * back to the station's own fields.
     */
    val isOnDemand: Boolean get() = !tracks.isNullOrEmpty()

    /** Playlist index wrapped into the range of the track list. */
    val normalizedIndex: Int
        get() {
            val list = tracks ?: return 0
            if (list.isEmpty()) return 0
            val raw = trackIndex ?: 0
            // Adding the size before the second modulo turns negative remainders positive. For
            // example, with 3 tracks an index of -1 gives 2 and an index of 4 gives 1.
            return ((raw % list.size) + list.size) % list.size
        }

    val currentTrack: PlaylistTrack? get() {
        val list = tracks ?: return null
        if (list.isEmpty()) return null
        return list.getOrNull(normalizedIndex)
    }

    /** Display name: the server name, then the title, then the genre. */
    val displayName: String get() {
        // Skips a server name that is blank or is "unknown" in any letter case.
        serverName?.trim()?.takeIf { it.isNotEmpty() && !it.equals("unknown", ignoreCase = true) }?.let { return it }
        title?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        return genre
    }

    val displayTrackTitle: String get() {
        currentTrack?.title?.takeIf { it.isNotBlank() }?.let { return it }
        title?.takeIf { it.isNotBlank() }?.let { fullTitle ->
            val parts = fullTitle.split(" - ")
            // A title such as "Band - Song" yields "Song". With more than one separator, as in "A
            // - B - C", the last part, "C", is kept.
            return if (parts.size > 1) parts.last().trim() else fullTitle.trim()
        }
        return displayName
    }

    val displayArtist: String? get() {
        currentTrack?.artist?.takeIf { it.isNotBlank() }?.let { return it }
        artist?.takeIf { it.isNotBlank() }?.let { return it }
        title?.takeIf { it.isNotBlank() }?.let { fullTitle ->
            val parts = fullTitle.split(" - ")
            // Uses the part before the first separator as the artist. A title without " - " leaves
            // no artist, so the getter returns null.
            if (parts.size > 1) return parts.first().trim()
        }
        return null
    }

    val currentTrackArtwork: String? get() {
        val trackArt = currentTrack?.artworkUrl
        if (!trackArt.isNullOrBlank()) return trackArt
        return artworkUrl
    }

    val currentStreamUrl: String? get() {
        if (isOnDemand) {
            currentTrack?.streamUrl?.takeIf { it.isNotBlank() }?.let { return it }
            // If the current track has no URL of its own, builds a relative path from the genre
            // and wrapped index. For example, genre "jazz" at index 2 gives
            // "/stream/jazz?track=2".
            return "/stream/$genre?track=${normalizedIndex}"
        }
        return streamUrl
    }

    /**
     * On-demand ids include the wrapped index, as in "jazz#2", so each track gets a distinct id.
     */
    val currentTrackId: String get() = if (isOnDemand) "$genre#${normalizedIndex}" else genre

    val currentTrackType: String get() = if (isOnDemand) {
        currentTrack?.trackType ?: source ?: "custom"
    } else {
        source ?: "radio"
    }

    /** Whether this is a Songsara station whose tracks are not loaded yet. */
    val needsHydration: Boolean
        get() = source.equals("songsara", ignoreCase = true) && tracks.isNullOrEmpty()

    /**
     * The trackCount is taken from the given list's size, so it always matches the tracks, and it
     * is null when no list is given.
     */
    companion object {
        /** Builds a station around the given playlist tracks. */
        fun make(
            genre: String,
            title: String? = null,
            serverName: String? = null,
            artworkUrl: String? = null,
            source: String? = "custom",
            trackIndex: Int = 0,
            tracks: List<PlaylistTrack>? = null,
        ): Station = Station(
            genre = genre,
            title = title,
            serverName = serverName,
            artworkUrl = artworkUrl,
            source = source,
            trackIndex = trackIndex,
            trackCount = tracks?.size,
            tracks = tracks,
        )
    }
}
