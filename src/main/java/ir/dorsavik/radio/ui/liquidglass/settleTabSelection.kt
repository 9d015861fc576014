/*
 * Runs two springs in sequence: it slides the tab position to the selected index, then releases
 * the press progress to 0, using the same springs as animateTabPositionTo and
 * animatePressProgressToZero.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun settleTabSelection(
    tabPosition: Animatable<Float, AnimationVector1D>,
    selectedTabIndex: Int,
    pressProgress: Animatable<Float, AnimationVector1D>,
) {
    tabPosition.animateTo(
        targetValue = selectedTabIndex.toFloat(),
        animationSpec = spring(dampingRatio = 0.75f, stiffness = 420f),
    )
    // This starts only after the tab spring completes; if that spring is cancelled, the exception
    // skips this step and the press progress stays where it was.
    pressProgress.animateTo(
        targetValue = 0f,
        animationSpec = spring(dampingRatio = 0.65f, stiffness = 360f),
    )
}
