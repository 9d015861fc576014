/*
 * Elevation scale for the theme, rising from 6 dp up to 26 dp for floating surfaces.
 */
package ir.dorsavik.radio.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object AppElevation {
    val low: Dp = 6.dp
    val medium: Dp = 12.dp
    val high: Dp = 20.dp
    val floating: Dp = 26.dp
}
