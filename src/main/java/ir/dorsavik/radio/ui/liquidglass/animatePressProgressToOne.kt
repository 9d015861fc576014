/*
 * Springs the press progress up to 1, suspending the caller until the value settles or another
 * animation on it cancels this one.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun animatePressProgressToOne(pressProgress: Animatable<Float, AnimationVector1D>) {
    // Damping 0.85 allows only slight overshoot past 1.
    pressProgress.animateTo(
        targetValue = 1f,
        animationSpec = spring(dampingRatio = 0.85f, stiffness = 650f),
    )
}
