/*
 * Maps horizontal drags on the cover onto coverOffsetX: each delta shifts it, release passes it to
 * settleCover with the threshold and haptics, and cancel springs it back to zero. Each step is
 * launched in scope because the Animatable calls suspend.
 */
package ir.dorsavik.radio.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

import ir.dorsavik.radio.ui.common.AppHaptics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PointerInputScope.detectCoverDrag(
    scope: CoroutineScope,
    coverOffsetX: Animatable<Float, AnimationVector1D>,
    swipeThresholdPx: Float,
    haptics: AppHaptics,
) {
    // Consuming each change keeps other pointer handlers from acting on the same movement.
    detectHorizontalDragGestures(
        onDragStart = {},
        onDragEnd = { scope.launch { settleCover(coverOffsetX, swipeThresholdPx, haptics) } },
        onDragCancel = { scope.launch { resetCoverOffset(coverOffsetX) } },
        onHorizontalDrag = { change, dragAmount ->
            change.consume()
            scope.launch { dragCoverOffset(coverOffsetX, dragAmount) }
        },
    )
}
