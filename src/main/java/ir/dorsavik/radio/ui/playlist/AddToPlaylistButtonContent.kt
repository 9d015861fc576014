/*
 * Renders the inside of a row-based button, switching between a loading spinner and an icon with a
 * bilingual label depending on a shared busy flag.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The button's inner content: a spinner while busy, otherwise + icon + label. */
@Composable
fun RowScope.AddToPlaylistButtonContent(isEn: Boolean, busy: MutableState<Boolean>) {
    // Reading busy.value here subscribes this composable to the state, so when the caller flips
    // the flag the content recomposes and swaps views.
    if (busy.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        // The icon matches the spinner's 18 dp size so the button keeps its height when switching,
        // and the 4 dp spacer separates icon from label.
        Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
        Spacer(Modifier.size(4.dp))
        // A true isEn shows the English label, otherwise the Persian one.
        Text(
            if (isEn) "Create & Save" else "بساز و ذخیره کن",
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
