/*
 * Settles the shared cover Animatable after a horizontal drag is released, and changes track in
 * RadioPlayer only when the drag went far enough.
 */
package ir.dorsavik.radio.ui.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.AppHaptics

// Swiping the cover past the threshold changes track and slides the new cover in from the other side;
// otherwise the cover springs back to the centre.
internal suspend fun settleCover(
    coverOffsetX: Animatable<Float, AnimationVector1D>,
    swipeThresholdPx: Float,
    haptics: AppHaptics,
) {
    val offsetX = coverOffsetX.value
    when {
        // A negative offset is a left drag; with a 100px threshold, -120 goes to the next track,
        // while -80 or exactly -100 falls through to the spring-back.
        offsetX < -swipeThresholdPx -> {
            haptics.mediumClick()
            // animateTo suspends until the exit slide ends, so the old cover leaves the screen
            // before nextTrack runs.
            coverOffsetX.animateTo(-swipeThresholdPx * 3f, tween(140, easing = LinearEasing))
            RadioPlayer.nextTrack()
            // For a 100px threshold, the cover jumps to +250, off the opposite side, so the new
            // cover slides in from the right.
            coverOffsetX.snapTo(swipeThresholdPx * 2.5f)
            coverOffsetX.animateTo(0f, spring(dampingRatio = 0.75f, stiffness = 450f))
        }
        // This mirrors the left case: a right drag goes to the previous track, and the new cover
        // enters from the left.
        offsetX > swipeThresholdPx -> {
            haptics.mediumClick()
            coverOffsetX.animateTo(swipeThresholdPx * 3f, tween(140, easing = LinearEasing))
            RadioPlayer.prevTrack()
            coverOffsetX.snapTo(-swipeThresholdPx * 2.5f)
            coverOffsetX.animateTo(0f, spring(dampingRatio = 0.75f, stiffness = 450f))
        }
        else -> coverOffsetX.animateTo(0f, spring(dampingRatio = 0.7f, stiffness = 400f))
    }
}
