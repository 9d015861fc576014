/*
 * Moves the tab position to newPos at once, stopping any running spring on it.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapTabPosition(tabPosition: Animatable<Float, AnimationVector1D>, newPos: Float) {
    // No clamping to a tab range is done, so fractional or out-of-range values pass through.
    tabPosition.snapTo(newPos)
}
