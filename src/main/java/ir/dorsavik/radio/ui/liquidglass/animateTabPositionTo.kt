/*
 * Springs the tab position to a tab index given as an integer and converted to float, so
 * fractional values appear only mid-animation.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun animateTabPositionTo(tabPosition: Animatable<Float, AnimationVector1D>, target: Int) {
    // A new animateTo on the same Animatable cancels this one, ending the earlier call with a
    // cancellation.
    tabPosition.animateTo(
        targetValue = target.toFloat(),
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 420f),
    )
}
