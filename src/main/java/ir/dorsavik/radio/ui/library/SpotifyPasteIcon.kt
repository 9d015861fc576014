/*
 * Draws the accent-coloured 20dp paste icon shown inside SpotifyPasteButton, with an English or
 * Persian accessibility label; the Persian label joins its two parts with a zero-width non-joiner.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.dorsavik.radio.ui.theme.Accent

@Composable
internal fun SpotifyPasteIcon(isEn: Boolean) {
    Icon(
        Icons.Filled.ContentPaste,
        contentDescription = if (isEn) "Paste" else "جای\u200cگذاری",
        modifier = Modifier.size(20.dp),
        tint = Accent,
    )
}
