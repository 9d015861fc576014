/*
 * Shows the quick-access station grid. It turns the current-station, playing and buffering states
 * into plain values for the tiles. Tapping a tile opens that station's playlist through
 * handleStationClick, and the play action passes the station directly to RadioPlayer.select.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer

@Composable
internal fun LazyItemScope.HomeScreenQuickAccessItem(
    quickAccessStations: List<Station>,
    onOpenStationPlaylist: (Station) -> Unit,
    currentStation: State<Station?>,
    playing: State<Boolean>,
    buffering: State<Boolean>
) {
        // The three states are read here, not inside the grid, so changes to them recompose this
        // item.
        SpotifyQuickAccessGrid(
            stations = quickAccessStations,
            currentStation = currentStation.value,
            isPlaying = playing.value,
            isBuffering = buffering.value,
            onClick = { station -> onOpenStationPlaylist.handleStationClick(station) },
            onPlay = { st -> RadioPlayer.select(st) },
        )
}
