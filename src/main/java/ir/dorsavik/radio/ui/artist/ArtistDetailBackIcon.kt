/*
 * Draws a white, auto-mirrored back arrow that flips in right-to-left layouts.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ir.dorsavik.radio.data.LanguageStore

/** Back action icon inside the artist detail. */
internal class ArtistDetailBackIcon(
    private val strings: LanguageStore.Strings,
) {
    @Composable
    operator fun invoke() {
        // The localized strings.back is the content description, so accessibility services
        // announce it.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            strings.back,
            tint = Color.White,
        )
    }
}
