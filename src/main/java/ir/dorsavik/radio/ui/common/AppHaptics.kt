package ir.dorsavik.radio.ui.common

import androidx.compose.runtime.Stable
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Haptic feedback hooks, played through Compose's [HapticFeedback], whose two kinds are the
 * stronger long-press and the light text-handle pulse.
 */
@Stable
class AppHaptics(private val feedback: HapticFeedback) {
    fun favoritePulse() = feedback.performHapticFeedback(HapticFeedbackType.LongPress)

    fun lightClick() = feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)

    fun mediumClick() = feedback.performHapticFeedback(HapticFeedbackType.LongPress)

    fun tick() = feedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
}
