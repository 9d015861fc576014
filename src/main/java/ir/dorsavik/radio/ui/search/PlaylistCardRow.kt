/*
 * Draws one row of station cards inside a lazy list. The index picks an inner station list from
 * items, and each station becomes a weighted card. Each card's cover click and play click are
 * remembered action objects. The haptics and both callbacks come in through the constructor and
 * are shared by every card in every row.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics

/**
 * items holds one inner list per row, so invoke must receive an index within its bounds.
 */
class PlaylistCardRow(
    private val items: List<List<Station>>,
    private val haptics: AppHaptics,
    private val onOpenStationPlaylist: (Station) -> Unit,
    private val onOpenPlayer: () -> Unit
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val rowStations = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            rowStations.forEach { station ->
                val onClick = remember(haptics, onOpenStationPlaylist, station) {
                    StationPlaylistAction(haptics, onOpenStationPlaylist, station)
                }
                // The play button opens the player, while a plain click opens the station's playlist.
                val onPlayClick = remember(haptics, onOpenPlayer, station) {
                    StationPlayAction(haptics, station, onOpenPlayer)
                }
                // Equal weights split the row width evenly among the cards, after the 12dp gaps.
                PlaylistCard(
                    station = station,
                    onCoverClick = onClick,
                    onPlayClick = onPlayClick,
                    modifier = Modifier.weight(1f),
                )
            }
            // A lone card in the row keeps the same width as in a full row
            if (rowStations.size == 1) {
                // With one station, the card and this spacer each take half of the width, so the
                // card does not stretch across the row.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
