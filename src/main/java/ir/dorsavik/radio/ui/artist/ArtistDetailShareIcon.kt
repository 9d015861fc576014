/*
 * Draws a white share icon sized to 18dp, with the localized share label from strings as its
 * content description.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.data.LanguageStore

internal class ArtistDetailShareIcon(
    private val strings: LanguageStore.Strings,
) {
    @Composable
    operator fun invoke() {
        // The fixed 18dp size overrides the icon's default size, so it renders smaller than the
        // back arrow.
        Icon(
            Icons.Filled.Share, strings.share,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
    }
}
