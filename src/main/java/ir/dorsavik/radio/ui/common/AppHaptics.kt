package ir.dorsavik.radio.ui.common

import androidx.compose.runtime.Stable

/**
 * Haptic feedback hooks; every call is currently a no-op.
 */
@Stable
class AppHaptics {
    fun favoritePulse() {}

    fun lightClick() {}

    fun mediumClick() {}

    fun tick() {}
}
