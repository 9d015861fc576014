/*
 * Builds the app's root screen from a full-size box. The box reads edge swipes as a back gesture
 * and layers a four-route NavHost, the bottom navigation bar and the mini player, drawn in that
 * order so the last two sit over the routes. RadioContent adapts values and callbacks held by its
 * caller into CallbackState objects. RadioRootContent hands these MutableStates on to the route
 * composables, whose reads and writes then reach the caller.
 */
package ir.dorsavik.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.liquidglass.LiquidBottomNavBar
import ir.dorsavik.radio.ui.player.MiniPlayerBar
import ir.dorsavik.radio.ui.theme.Background
import kotlin.math.abs

@Composable
internal fun RadioRootContent(
    navController: NavHostController,
    route: String?,
    haptics: AppHaptics,
    effectiveHaze: HazeState?,
    showAccount: MutableState<Boolean>,
    showShazam: MutableState<Boolean>,
    openStation: MutableState<Station?>,
    openPlaylist: MutableState<PlaylistSummary?>,
    openArtistId: MutableState<String?>,
    showFullPlayer: MutableState<Boolean>,
    showLogin: MutableState<Boolean>,
) {
    // A horizontal swipe starting at the screen edge navigates back.
    Box(modifier = Modifier.fillMaxSize().background(Background).pointerInput(navController, route) {
        // Each pass handles one press from first contact to release, so every touch is judged
        // separately.
        awaitEachGesture {
            // The Initial pass with requireUnconsumed = false lets the box see presses before
            // children handle them, and it consumes nothing, so children still get the same
            // events.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            // The edge zones are 8% of the width on each side; at a width of 1080 px a press
            // counts only at x < 86.4 or x > 993.6.
            val swipe = down.position.x < size.width * 0.08f || down.position.x > size.width * 0.92f
            if (!swipe) return@awaitEachGesture
            var horizontal = 0f
            var vertical = 0f
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                // Only the first finger is followed; if it drops out of an event, the drag ends
                // there.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                val delta = change.positionChange()
                horizontal += delta.x
                vertical += abs(delta.y)
                if (!change.pressed) break
            }
            // The drag must be mostly sideways and longer than 48 px: horizontal 60 and vertical
            // 40 gives 40 × 1.35 = 54, and 60 beats both 54 and 48, so it counts.
            if (abs(horizontal) > abs(vertical) * 1.35f && abs(horizontal) > 48f) {
                // Only a rightward drag goes back, even when it starts at the right edge, and only
                // when the back stack holds an earlier entry.
                val canGoBack = horizontal > 0f
                if (canGoBack && navController.previousBackStackEntry != null) {
                    haptics.lightClick()
                    navController.navigateUp()
                }
            }
        }
    }) {
        // When a haze state is given, the NavHost content becomes its source; the nav bar receives
        // the same state.
        NavHost(
            navController = navController, 
            startDestination = "home", 
            modifier = Modifier.fillMaxSize().pointerInput(navController, route) { detectRouteSwipes(route, haptics, navController) }.then(if (effectiveHaze != null) Modifier.hazeSource(effectiveHaze) else Modifier), 
            builder = remember<NavGraphBuilder.() -> Unit>(navController) { { 
                composable("home") { RadioRootHomeContent(it, navController, showAccount, showShazam, openStation, openPlaylist, openArtistId, showFullPlayer) }
                composable("search") { RadioRootSearchContent(it, navController, openStation, openPlaylist, openArtistId, showFullPlayer) }
                // These helpers return a function that is then called with the route's scope and
                // back stack entry.
                composable("library") { RadioRootLibraryRoute(navController, openPlaylist, openStation, showLogin)(this, it) }
                composable("playlist") { RadioRootPlaylistRoute(navController, openPlaylist, openStation, showFullPlayer)(this, it) }
            } }
        )
        // The playlist route lights the library tab, and a null or unknown route lights home.
        val selectedIndex = when (route) { "search" -> 1; "library", "playlist" -> 2; else -> 0 }
        // A tab navigates only when its route is not already showing; home pops back to the
        // existing home entry instead of stacking another.
        LiquidBottomNavBar(selectedIndex, { i -> when (i) { 0 -> if (route != "home") { haptics.lightClick(); navController.navigate("home") { launchSingleTop = true; popUpTo("home") { inclusive = false } } }; 1 -> if (route != "search") { haptics.lightClick(); navController.navigate("search") { launchSingleTop = true } }; 2 -> if (route != "library") { haptics.lightClick(); navController.navigate("library") { launchSingleTop = true } } } }, effectiveHaze, haptics, Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 12.dp))
        // Its 86 dp bottom padding places the mini player above the nav bar, which sits 12 dp up.
        MiniPlayerBar(modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 86.dp), onOpenPlayer = { showFullPlayer.value = true })
    }
}

/**
 * The shell as RadioRoot calls it: RadioRoot holds its selections and sheet flags itself and hands
 * over their values and setters, which reach the routes as [MutableState]s. The flags only open.
 */
@Composable
internal fun RadioContent(
    navController: NavHostController,
    currentRoute: String?,
    haptics: AppHaptics,
    hazeState: HazeState?,
    openPlaylist: PlaylistSummary?,
    openStation: Station?,
    onOpenAccount: () -> Unit,
    onOpenShazam: () -> Unit,
    onOpenStation: (Station?) -> Unit,
    onOpenPlaylist: (PlaylistSummary?) -> Unit,
    onOpenArtist: (String?) -> Unit,
    onOpenFullPlayer: () -> Unit,
    onOpenLogin: () -> Unit,
) {
    // The NavHost keeps the routes it was built with, so they read the selections through these.
    val playlist = rememberUpdatedState(openPlaylist)
    val station = rememberUpdatedState(openStation)
    // A flag always reads false; writing true runs the opener, and writing false does nothing.
    fun flag(open: () -> Unit) = CallbackState({ false }) { if (it) open() }
    RadioRootContent(
        navController, currentRoute, haptics, hazeState,
        flag(onOpenAccount), flag(onOpenShazam),
        CallbackState({ station.value }, onOpenStation),
        CallbackState({ playlist.value }, onOpenPlaylist),
        CallbackState({ null }, onOpenArtist),
        flag(onOpenFullPlayer), flag(onOpenLogin),
    )
}

/** A [MutableState] over a value its owner holds elsewhere: reads ask [read], writes go to [write]. */
internal class CallbackState<T>(private val read: () -> T, private val write: (T) -> Unit) : MutableState<T> {
    /**
     * Every get and set goes straight to the callbacks, with no copy kept, so recomposition
     * tracking comes only from what read() itself touches.
     */
    override var value: T
        get() = read()
        set(value) = write(value)
    override fun component1(): T = value
    /**
     * Destructuring yields the current value and the write callback, so val (v, set) = state works
     * as with mutableStateOf.
     */
    override fun component2(): (T) -> Unit = write
}
