/*
 * Springs the press progress back to 0 with a softer, bouncier spring than the press-in one.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun animatePressProgressToZero(pressProgress: Animatable<Float, AnimationVector1D>) {
    // Damping 0.65 lets the value swing below 0 before it settles.
    pressProgress.animateTo(
        targetValue = 0f,
        animationSpec = spring(dampingRatio = 0.65f, stiffness = 360f),
    )
}
