/*
 * Renders the library screen as a navigation destination and turns its clicks into changes to
 * shared state passed in from outside. Picking a playlist or a station stores it in its own
 * holder, clears the other holder and navigates to the "playlist" route. A route that shares these
 * holders can then read the selection. The login click only raises a flag.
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
import ir.dorsavik.radio.ui.library.LibraryScreen

class RadioRootLibraryRoute(
    private val navController: NavHostController,
    private val openPlaylist: MutableState<PlaylistSummary?>,
    private val openStation: MutableState<Station?>,
    private val showLogin: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each selection handler clears the opposite holder, so at most one of playlist and
        // station stays set.
        LibraryScreen(
            onPlaylistClick = { playlist ->
                openPlaylist.value = playlist
                openStation.value = null
                navController.navigate("playlist")
            }, onStationClick = { station ->
                openStation.value = station
                openPlaylist.value = null
                navController.navigate("playlist")
            }, onLoginClick = {
                showLogin.value = true
            }, contentPadding = PaddingValues(bottom = 132.dp)
        )
    }
}
