/*
 * Shows the Spotify link field's placeholder in English or Persian, depending on isEn, in tertiary
 * colour at 13sp.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.ui.theme.TextTertiary

@Composable
internal fun SpotifyImportHint(isEn: Boolean) {
    Text(
        if (isEn) "Spotify track, album or playlist link…"
        else "لینک ترک، آلبوم یا پلی\u200cلیست اسپاتیفای…",
        color = TextTertiary,
        fontSize = 13.sp,
    )
}
