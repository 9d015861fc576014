/*
 * Shows the detail screen for whichever playlist or station sits in the shared selection holders,
 * and pops its own back-stack entry when neither is set. Back clears both holders before popping,
 * so a later visit with nothing selected pops straight away. The full-player action only sets a
 * flag for the caller to act on.
 */
package ir.dorsavik.radio

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.playlist.PlaylistDetailScreen

class RadioRootPlaylistRoute(
    private val navController: NavHostController,
    private val openPlaylist: MutableState<PlaylistSummary?>,
    private val openStation: MutableState<Station?>,
    private val showFullPlayer: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading both holders during composition makes this route recompose whenever either
        // selection changes.
        val playlist = openPlaylist.value
        val station = openStation.value
        // Nothing selected to show, so leave this route right away, unless this entry is already
        // leaving and composes only for its exit animation.
        if (playlist == null && station == null && navController.currentBackStackEntry == entry) {
            navController.popBackStack()
        }
        // With both values null, nothing is drawn, which covers the exit animation after onBack
        // has cleared the selection.
        if (playlist != null || station != null) {
            PlaylistDetailScreen(
                playlist = playlist,
                station = station,
                onBack = {
                    openPlaylist.value = null
                    openStation.value = null
                    navController.popBackStack()
                },
                contentPadding = PaddingValues(bottom = 132.dp),
                onShowFullPlayer = { showFullPlayer.value = true }
            )
        }
    }
}
