/*
 * Plays the tap feedback for a tab as three springs in strict order: the press grows, the
 * indicator moves to tabItem.index, and then the press relaxes.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun animatePressFeedback(
  pressProgress: Animatable<Float, AnimationVector1D>,
  tabPosition: Animatable<Float, AnimationVector1D>,
  tabItem: NavTabItem,
) {
  pressProgress.animateTo(1f, spring(dampingRatio = 0.85f, stiffness = 650f))
  // This starts only after the press reaches 1, because each animateTo suspends until its spring
  // ends.
  tabPosition.animateTo(tabItem.index.toFloat(), spring(dampingRatio = 0.75f, stiffness = 420f))
  pressProgress.animateTo(0f, spring(dampingRatio = 0.65f, stiffness = 360f))
}
