/*
 * Adds up horizontal drag distance over one gesture and, only when the finger lifts, moves one
 * step along the home, search, library order. Swipe direction and the current route pick the step.
 */
package ir.dorsavik.radio

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.navigation.NavHostController
import ir.dorsavik.radio.ui.common.AppHaptics

/**
 * Detects left/right horizontal drags and maps them to tab switching, with a light haptic click
 * on every switch.
 */
suspend fun PointerInputScope.detectRouteSwipes(
    route: String?,
    haptics: AppHaptics,
    navController: NavHostController,
) {
    // Drag amounts are in pixels. A total of exactly 60 in either direction does nothing, because
    // both checks are strict.
    val threshold = 60f
    // Reset in onDragStart, so each gesture starts from zero. A negative total means a leftward
    // swipe.
    var total = 0f
    detectHorizontalDragGestures(
        onDragStart = { total = 0f },
        onDragEnd = {
            if (total < -threshold) {
                // A leftward swipe of, say, -80 moves forward: home goes to search, and search
                // goes to library. Library, playlist and a null route ignore it.
                when (route) {
                    "home" -> { haptics.lightClick(); navController.navigate("search") { launchSingleTop = true } }
                    "search" -> { haptics.lightClick(); navController.navigate("library") { launchSingleTop = true } }
                    else -> {}
                }
            } else if (total > threshold) {
                // A rightward swipe moves back, and playlist steps back the same way library does.
                when (route) {
                    "library", "playlist" -> { haptics.lightClick(); navController.navigate("search") { launchSingleTop = true } }
                    "search" -> {
                        haptics.lightClick()
                        navController.navigate("home") {
                            launchSingleTop = true
                            // Pops entries above home but keeps home itself. Together with
                            // launchSingleTop, this returns to the existing home entry instead of
                            // stacking another one.
                            popUpTo("home") { inclusive = false }
                        }
                    }
                    else -> {}
                }
            }
        },
        onHorizontalDrag = { _, drag -> total += drag },
    )
}
