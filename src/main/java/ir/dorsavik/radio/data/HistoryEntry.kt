/*
 * Holds one played track as a serializable history row and turns it back into a Station for
 * replay, carrying over genre, title, artist, URLs and trackIndex.
 */
package ir.dorsavik.radio.data

import ir.dorsavik.radio.data.models.Station

/**
 * key identifies a track for deduplication in HistoryStore; playedAt defaults to construction time
 * in epoch milliseconds.
 */
data class HistoryEntry(
    val key: String,
    val title: String,
    val artist: String?,
    val artworkUrl: String?,
    val genre: String,
    val source: String?,
    val streamUrl: String?,
    val trackType: String?,
    val trackIndex: Int = 0,
    val playedAt: Long = System.currentTimeMillis(),
) {
    /**
     * Rebuilds a playable station from a history row; a missing source becomes "history".
     */
    fun toStation(): Station = Station(
        genre = genre,
        title = title,
        artist = artist,
        streamUrl = streamUrl,
        artworkUrl = artworkUrl,
        source = source ?: "history",
        trackIndex = trackIndex,
    )
}
