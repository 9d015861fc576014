/*
 * Shifts the cover offset at once by one drag delta.
 */
package ir.dorsavik.radio.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun dragCoverOffset(coverOffsetX: Animatable<Float, AnimationVector1D>, dragAmount: Float) {
    // snapTo also stops any spring still running on the offset.
    coverOffsetX.snapTo(coverOffsetX.value + dragAmount)
}
