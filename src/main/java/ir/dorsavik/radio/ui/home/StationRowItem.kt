/*
 * Lays out one row of a lazy list, taking that row's stations from a list already split into rows
 * and giving each station an equal share of the width. The current station, playing flag and
 * buffering flag are read during composition, so a change to any of them recomposes the row and
 * updates each card's flags.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.data.models.Station

/**
 * Composable for rendering a row of station cards in the home screen.
 */
internal class StationRowItem(
    private val items: List<List<Station>>,
    private val currentStation: State<Station?>,
    private val onOpenStationPlaylist: (Station) -> Unit,
    private val playing: State<Boolean>,
    private val buffering: State<Boolean>,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must be valid for items, or this lookup throws IndexOutOfBoundsException.
        val rowItems = items[index]
        Row(
                modifier =
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
        ) {
            // An empty row emits no cards and no spacer.
            rowItems.forEach { station ->
                // Cards are matched to the current station by genre
                val isCurrentStation = currentStation.value?.genre == station.genre
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Buffering without playing marks the matching card active but not playing.
                    // Remembering onClick keyed on the callback and station reuses the same lambda
                    // across recompositions.
                    StationCard(
                            station = station,
                            isActive = isCurrentStation &&
                                    (playing.value || buffering.value),
                            isPlaying = isCurrentStation && playing.value,
                            onClick = remember(onOpenStationPlaylist, station) {
                                { onOpenStationPlaylist(station) }
                            },
                            onLongClick = remember(station) { stationLongClick(station) },
                    )
                }
            }
            // Keep a lone card at half width
            if (rowItems.size == 1) {
                // This spacer takes the second weight-1 share, so the single card gets half of the
                // row.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
