package ir.dorsavik.radio.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Keeps one AppHaptics per call site across recompositions.
 */
@Composable
fun rememberAppHaptics(): AppHaptics {
    return remember { AppHaptics() }
}
