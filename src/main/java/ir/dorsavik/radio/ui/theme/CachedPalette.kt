/*
 * Holds the three colors extracted from one artwork, as stored in ArtworkPaletteCache.
 */
package ir.dorsavik.radio.ui.theme

import androidx.compose.ui.graphics.Color

internal data class CachedPalette(
    val accent: Color,
    val glow: Color,
    val ambient: Color
)
