/*
 * Connects SearchScreen's callbacks to shared state and navigation, with the same station, artist
 * and full-player handling as the home content.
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
import ir.dorsavik.radio.ui.search.SearchScreen

/**
 * A station pick sets openStation and nulls openPlaylist. This leaves just one holder filled for
 * the playlist route.
 */
@Composable
fun AnimatedContentScope.RadioRootSearchContent(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    openStation: MutableState<Station?>,
    openPlaylist: MutableState<PlaylistSummary?>,
    openArtistId: MutableState<String?>,
    showFullPlayer: MutableState<Boolean>,
) {
    // Every station pick pushes a new playlist entry, because no launchSingleTop is set.
    SearchScreen(
        contentPadding = PaddingValues(bottom = 132.dp),
        onOpenStation = { pick: Station ->
            openStation.value = pick
            openPlaylist.value = null
            navController.navigate("playlist")
        },
        onOpenArtist = { artistId: String -> openArtistId.value = artistId },
        onOpenFullPlayer = { showFullPlayer.value = true },
    )
}
