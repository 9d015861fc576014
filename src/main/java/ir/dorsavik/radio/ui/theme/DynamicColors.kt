/*
 * Artwork-derived theme colors. Each field has a default, mostly the static accent tokens, plus a
 * fixed dark ambient background.
 */
package ir.dorsavik.radio.ui.theme

import androidx.compose.ui.graphics.Color

data class DynamicColors(
    val accent: Color = Accent,
    val accentGlow: Color = AccentGlow,
    val backgroundAmbient: Color = Color(0xFF160E2E),
    val cardHighlight: Color = AccentBorder,
    val textHighlight: Color = AccentGlow
)
