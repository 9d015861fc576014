/*
 * Renders the preview card's play button label as bold white text, with the wording taken from the
 * supplied language strings.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import ir.dorsavik.radio.data.LanguageStore

/** Label of the preview card's play button. */
@Composable
internal fun RowScope.NowPlayingButtonLabel(
    strings: LanguageStore.Strings,
) {
    // Colour and weight are fixed here, so only the text changes with the language.
    Text(
        strings.nowPlaying,
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
}
