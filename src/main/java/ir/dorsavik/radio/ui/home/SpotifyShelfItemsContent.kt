/*
 * Draws one shelf card for the station at a given index, marking it from the current playback
 * state.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ir.dorsavik.radio.data.models.Station

internal class SpotifyShelfItemsContent(
    private val items: List<Station>,
    private val currentStation: Station?,
    private val isPlaying: Boolean,
    private val isBuffering: Boolean,
    private val onStationClick: (Station) -> Unit,
    private val onPlayClick: (Station) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val station = items[index]
        // Matching is by genre, so every station sharing the current station's genre counts as
        // selected.
        val isSelected = currentStation?.genre == station.genre
        // Buffering alone highlights the card but leaves isPlaying false.
        SpotifyFeedCard(
            channel = station,
            isSelected = isSelected && (isPlaying || isBuffering),
            isPlaying = isSelected && isPlaying,
            onChannelClick = { onStationClick(station) },
            onPlayClick = { onPlayClick(station) },
        )
    }
}
