/*
 * Copies the current drag velocity from Compose state into the Animatable at once, stopping any
 * animation it was running.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState

internal suspend fun snapDragVelocity(
    velocityAnim: Animatable<Float, AnimationVector1D>,
    dragVelocity: MutableFloatState,
) {
    // floatValue is read once, so later changes to the state are not followed.
    velocityAnim.snapTo(dragVelocity.floatValue)
}
