package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

/**
 * Artist profile as returned by the API.
 * Only `id` and `name` are required; every other field is optional.
 *
 * The `tracks` list is the artist's playable track list, used by [toStation].
 */
data class ArtistProfile(
    val id: String,
    val name: String,
    @Json(name = "fa_name") val faName: String? = null,
    @Json(name = "display_name") val displayName: String? = null,
    val category: String? = null,
    val genre: String? = null,
    val avatar: String? = null,
    @Json(name = "header_image") val headerImage: String? = null,
    @Json(name = "monthly_listeners") val monthlyListeners: Long? = null,
    val followers: Long? = null,
    val verified: Boolean? = true,
    @Json(name = "share_url") val shareUrl: String? = null,
    @Json(name = "track_count") val trackCount: Int? = null,
    val tracks: List<PlaylistTrack>? = null,
    @Json(name = "latest_release") val latestRelease: ArtistRelease? = null,
    val albums: List<ArtistAlbum>? = null,
    val singles: List<PlaylistTrack>? = null,
) {
    /** Display name → FA name → name fallback. */
    val bestName: String get() = displayName?.takeIf { it.isNotBlank() }
        ?: faName?.takeIf { it.isNotBlank() }
        ?: name

    /**
     * Build a [Station] that streams the artist's track list, starting at
     * [startTrackIndex] (clamped to the list bounds).
     */
    fun toStation(startTrackIndex: Int = 0): Station {
        val list = tracks ?: emptyList()
        // coerceIn throws when the upper bound is below zero, so an empty list skips it and uses
        // 0. With three tracks, 7 becomes 2 and -1 becomes 0.
        val start = if (list.isNotEmpty()) startTrackIndex.coerceIn(0, list.size - 1) else 0
        // Null only when the list is empty; the station then falls back to the artist's best name
        // and avatar.
        val current = list.getOrNull(start)
        // With no tracks, trackCount is 0 and trackIndex 0, while tracks keeps the original value,
        // which may be null.
        return Station(
            genre = "artist-$id",
            serverName = current?.title ?: bestName,
            artist = current?.artist ?: bestName,
            title = bestName,
            streamUrl = current?.streamUrl,
            artworkUrl = current?.artworkUrl ?: avatar,
            source = "spotify",
            category = category ?: "spotify",
            displayGenre = "خواننده",
            trackIndex = start,
            trackCount = list.size,
            tracks = tracks,
        )
    }
}
