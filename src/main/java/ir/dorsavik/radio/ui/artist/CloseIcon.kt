/*
 * Draws a 22 dp close icon in white at 80 percent opacity, using the localized close string as its
 * accessibility description.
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

@Composable
internal fun CloseIcon(strings: LanguageStore.Strings) {
    // Icon adds no click handling, so any close action must come from the surrounding composable.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = strings.close,
        modifier = Modifier.size(22.dp),
        tint = Color.White.copy(alpha = 0.8f),
    )
}
