/*
 * Fills the link check button's row with a small white progress spinner or a bold white label,
 * choosing by the shared busy flag that the check and add requests clear when they finish.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Content of the link check button: a spinner while busy, otherwise the label. */
@Composable
internal fun RowScope.SpotifyImportButtonLabel(
    isEn: Boolean,
    busy: MutableState<Boolean>,
) {
    if (busy.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        // The label follows the language flag: English when isEn is true, the other text
        // otherwise.
        Text(
            (if (isEn) "Check link" else "بررسی لینک"),
            color = Color.White,
            fontWeight = FontWeight.Bold,
        )
    }
}
