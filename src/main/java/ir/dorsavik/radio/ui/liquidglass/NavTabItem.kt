/*
 * Holds one navigation tab's position index, title text and icon.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.ui.graphics.vector.ImageVector

data class NavTabItem(
    val index: Int,
    val title: String,
    val icon: ImageVector
)
