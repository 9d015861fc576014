/*
 * Turns horizontal drags on the bottom navigation bar into a continuous tab position in tab units
 * and settles it on a whole tab when the drag ends. Each move feeds the velocity tracker, copies
 * the latest x velocity into dragVelocity and velocityAnim, and snaps tabPosition within 0 to
 * tabsCount - 1. On release, that velocity biases the rounding, onTabSelected receives the result
 * and the indicator springs to it. On cancel, the indicator springs back to selectedTabIndex.
 * pressProgress rises to 1 when the drag starts and returns to 0 when it ends.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import ir.dorsavik.radio.ui.common.AppHaptics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

internal suspend fun PointerInputScope.detectLiquidBottomNavDrag(
  velocityTracker: VelocityTracker,
  coroutineScope: CoroutineScope,
  isDragging: MutableState<Boolean>,
  pressProgress: Animatable<Float, AnimationVector1D>,
  isLtr: Boolean,
  tabPosition: Animatable<Float, AnimationVector1D>,
  tabsCount: Int,
  haptics: AppHaptics,
  onTabSelected: (Int) -> Unit,
  dragVelocity: MutableFloatState,
  selectedTabIndex: Int,
  tabWidthPx: Float,
  velocityAnim: Animatable<Float, AnimationVector1D>,
) {
  // The callbacks do not suspend, so every animation is launched in coroutineScope. For example,
  // in LTR with 1500 px/s of velocity and tabPosition at 1.3, the release adds 2 tabs, so 3.3
  // rounds to 3 before clamping.
  detectHorizontalDragGestures(
    onDragStart = {
      isDragging.value = true
      velocityTracker.resetTracking()
      coroutineScope.launch { pressProgress.animateTo(1f, spring()) }
    },
    onHorizontalDrag = { change, dragAmount ->
      change.consume()
      velocityTracker.addPosition(change.uptimeMillis, change.position)
      dragVelocity.floatValue = velocityTracker.calculateVelocity().x
      coroutineScope.launch { velocityAnim.snapTo(dragVelocity.floatValue) }
      // Convert the drag distance from pixels to tab units, mirrored for RTL.
      val newOffset = tabPosition.value + dragAmount / tabWidthPx * (if (isLtr) 1f else -1f)
      val targetTab = newOffset.coerceIn(0f, (tabsCount - 1).toFloat())
      coroutineScope.launch { tabPosition.snapTo(targetTab) }
    },
    onDragEnd = {
      isDragging.value = false
      // The fling velocity pushes the snap target toward the swipe direction.
      val flingTabs = dragVelocity.floatValue / 750f * (if (isLtr) 1f else -1f)
      val nearestTab = (tabPosition.value + flingTabs).roundToInt().coerceIn(0, tabsCount - 1)
      haptics.lightClick()
      onTabSelected(nearestTab)
      coroutineScope.launch { tabPosition.animateTo(nearestTab.toFloat(), spring()) }
      coroutineScope.launch { pressProgress.animateTo(0f, spring()) }
    },
    onDragCancel = {
      isDragging.value = false
      coroutineScope.launch {
        // Both animations run in one coroutine, so the press fades only after the indicator has
        // returned to the selectedTabIndex value passed when this function was called.
        tabPosition.animateTo(selectedTabIndex.toFloat(), spring())
        pressProgress.animateTo(0f, spring())
      }
    },
  )
}
