package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json
import ir.dorsavik.radio.data.FlexibleString

/** A track inside a playlist. */
data class PlaylistTrack(
    // The id is kept as a string and converted via [dbId] when needed.
    @FlexibleString val id: String? = null,
    @Json(name = "track_type") val trackType: String? = null,
    @Json(name = "track_id") val trackId: String? = null,
    val title: String? = null,
    val artist: String? = null,
    @Json(name = "artwork_url") val artworkUrl: String? = null,
    @Json(name = "stream_url") val streamUrl: String? = null,
    val duration: Int? = null,
    /** Set on tracks the artist page leaves out of its queue. */
    val suppressed: Boolean = false
) {
    /**
     * Null when id is absent or not a plain base-10 Int, e.g. "42" gives 42, while "abc" and the
     * overflowing "9999999999" both give null. Callers must handle null before using the database
     * key.
     */
    val dbId: Int? get() = id?.toIntOrNull()

    // Falls back from trackId to id, then to the last path segment of the stream URL,
    // and finally to a hash of artist and title.
    val resolvedTrackId: String
        get() = trackId?.takeIf { it.isNotEmpty() }
            ?: id?.takeIf { it.isNotEmpty() }
            ?: streamUrl?.substringBefore("?")?.substringAfterLast("/")?.trim()
                ?.takeIf { it.isNotBlank() }
            ?: "trk-${artist.orEmpty()}-${title.orEmpty()}".hashCode().toString()
}
