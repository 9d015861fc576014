/*
 * Wires HomeScreen's callbacks into state held by the caller. Account, recognition, artist and
 * full-player requests only write to MutableState holders, while library and station picks also
 * navigate.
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
import ir.dorsavik.radio.ui.home.HomeScreen

/**
 * When a station is picked, openPlaylist is cleared before navigating, so only the station holder
 * is set when the playlist route opens.
 */
@Composable
fun AnimatedContentScope.RadioRootHomeContent(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    showAccount: MutableState<Boolean>,
    showShazam: MutableState<Boolean>,
    openStation: MutableState<Station?>,
    openPlaylist: MutableState<PlaylistSummary?>,
    openArtistId: MutableState<String?>,
    showFullPlayer: MutableState<Boolean>,
) {
    // Library navigation uses launchSingleTop, so repeated taps do not stack library entries.
    // Station navigation has no such option, so each pick pushes a new playlist entry.
    HomeScreen(
        onOpenLibrary = { navController.navigate("library") { launchSingleTop = true } },
        onOpenAccount = { showAccount.value = true },
        onOpenShazam = { showShazam.value = true },
        onOpenStation = { pick: Station ->
            openStation.value = pick
            openPlaylist.value = null
            navController.navigate("playlist")
        },
        onOpenArtist = { artistId: String -> openArtistId.value = artistId },
        onOpenFullPlayer = { showFullPlayer.value = true },
        contentPadding = PaddingValues(bottom = 132.dp),
    )
}
