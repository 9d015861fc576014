package ir.dorsavik.radio.data.models

/**
 * The new title and artist of a playlist entry.
 */
data class TrackEditBody(
    val title: String?,
    val artist: String?,
)
