/*
 * Corner radius tokens for the theme, from 12 dp up to a 100 dp pill.
 */
package ir.dorsavik.radio.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object AppRadius {
    val sm: Dp = 12.dp
    val md: Dp = 16.dp
    val lg: Dp = 20.dp
    val xl: Dp = 28.dp
    val pill: Dp = 100.dp
}
