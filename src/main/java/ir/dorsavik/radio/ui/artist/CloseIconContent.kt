/*
 * Wraps the close-button icon in a callable object that carries the supplied strings, so its
 * accessibility label comes from them.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.data.LanguageStore

/** Close icon content for the album sheet's close button. */
internal class CloseIconContent(val strings: LanguageStore.Strings) {
    @Composable operator fun invoke() {
        // The explicit white tint and 18 dp size replace the icon's default content colour and
        // size.
        Icon(Icons.Filled.Close,
            contentDescription = strings.close,
            modifier = Modifier.size(18.dp), tint = Color.White)
    }
}
