/*
 * Builds the offline-tracks hero card for the library list, passing it the current tracks, the
 * login callback and a play action that hands the tracks to the player as one station.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.OfflineTrack
import ir.dorsavik.radio.player.RadioPlayer

@Composable
fun LazyItemScope.OfflineTracksItem(
    onRequireLogin: () -> Unit,
    offlineTracks: State<List<OfflineTrack>>,
) {
    val tracks = offlineTracks.value
    // Keyed on the state holder, this keeps one lambda across recompositions, and it reads the
    // value when tapped, so it plays the current list and does nothing if that list is empty.
    val onPlayOffline = remember(offlineTracks) {
        {
            if (offlineTracks.value.isNotEmpty()) {
                RadioPlayer.select(OfflineStore.stationForOfflineList(offlineTracks.value))
            }
        }
    }

    OfflineHeroCard(
        tracks,
        onRequireLogin,
        onPlayOffline,
    )
}
