/*
 * Draws one row of search results as a horizontal strip of playlist cards. Here items holds
 * stations already grouped into rows, and the caller passes a row index. Each card gets cover and
 * play actions built from the shared haptics and callbacks.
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

class SearchScreenPlaylistItem(
    private val items: List<List<Station>>,
    private val haptics: AppHaptics,
    private val onOpenStationPlaylist: (Station) -> Unit,
    private val onOpenPlayer: () -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val row: List<Station> = items[index]
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each card takes weight 1, so cards split the padded width equally after the 12.dp
            // gaps. For example, two cards on a 360.dp screen are each (360 − 32 − 12) / 2 =
            // 158.dp wide.
            for (station in row) {
                PlaylistCard(
                    station = station,
                    onCoverClick = remember(haptics, onOpenStationPlaylist, station) {
                        // remember rebuilds this action only when haptics, the callback or the
                        // station changes. Otherwise the card keeps the same handler object across
                        // recompositions.
                        StationPlaylistAction(haptics, onOpenStationPlaylist, station)
                    },
                    onPlayClick = remember(haptics, station, onOpenPlayer) {
                        StationPlayAction(
                            haptics = haptics,
                            station = station,
                            onOpenPlayer = onOpenPlayer
                        )
                    },
                    modifier = Modifier.weight(1f)
                )
            }
            // Keeps a lone card in the last row at half width
            if (row.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
