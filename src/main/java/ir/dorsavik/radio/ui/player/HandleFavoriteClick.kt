package ir.dorsavik.radio.ui.player

import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Outlives the screen, so a toggle started just before the player closes still completes. */
private val favoriteScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

/**
 * The favourite button: ignored while not enabled (a toggle is running); otherwise onStart, the
 * toggle in the background, then onDone.
 */
internal fun handleFavoriteClick(
    station: Station,
    haptics: AppHaptics,
    onStart: () -> Unit,
    enabled: Boolean,
    onDone: () -> Unit,
) {
    if (!enabled) return
    haptics.favoritePulse()
    onStart()
    favoriteScope.launch {
        toggleFavorite(station)
        onDone()
    }
}
