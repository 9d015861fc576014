/*
 * Springs the cover offset back to zero from wherever it is.
 */
package ir.dorsavik.radio.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

internal suspend fun resetCoverOffset(coverOffsetX: Animatable<Float, AnimationVector1D>) {
    // A damping ratio below 1 lets the cover overshoot zero slightly before it rests.
    coverOffsetX.animateTo(0f, spring(dampingRatio = 0.7f, stiffness = Spring.StiffnessMediumLow))
}
