package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json
import ir.dorsavik.radio.data.FlexibleString

data class FavoriteTrack(
    @FlexibleString val id: String? = null,
    @Json(name = "track_type") val trackType: String? = null,
    @Json(name = "track_id") val trackId: String? = null,
    val title: String? = null,
    val artist: String? = null,
    @Json(name = "artwork_url") val artworkUrl: String? = null,
    @Json(name = "stream_url") val streamUrl: String? = null,
    val duration: Int? = null,
) {
    /** The id as an integer, or null if it isn't numeric. */
    val dbId: Int?
        get() = id?.toIntOrNull()

    /**
     * Track key: the track id if set, else the id, else a hash of
     * "fav-<artist>-<title>".
     */
    val resolvedTrackId: String
        get() {
            // Empty strings count as unset here, the same as null.
            if (!trackId.isNullOrEmpty()) return trackId
            if (!id.isNullOrEmpty()) return id
            // A null or empty artist or title gives the same key; the key may be negative and can
            // collide.
            return "fav-${artist ?: ""}-${title ?: ""}".hashCode().toString()
        }
}
