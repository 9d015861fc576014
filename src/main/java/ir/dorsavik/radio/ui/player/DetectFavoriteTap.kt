/*
 * Handles a double tap on the cover: with no station it does nothing; when signed in, it pulses
 * haptics, shows the heart pop and toggles the favorite in the background; otherwise it asks for
 * login.
 */
package ir.dorsavik.radio.ui.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PointerInputScope.detectFavoriteTap(
    station: Station?,
    haptics: AppHaptics,
    scope: CoroutineScope,
    onRequireLogin: () -> Unit,
    showHeartPop: MutableState<Boolean>,
) {
    // Double tap on the cover toggles the favorite.
    detectTapGestures(onDoubleTap = {
        val s = station ?: return@detectTapGestures
        if (AuthStore.isAuthed) {
            haptics.favoritePulse()
            showHeartPop.value = true
            // The feedback comes first, so it shows even if the toggle later fails.
            scope.launch { toggleFavorite(s) }
        } else {
            onRequireLogin()
        }
    })
}
