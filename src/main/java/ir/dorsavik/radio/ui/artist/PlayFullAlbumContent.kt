/*
 * Supplies the inner row content of the play-full-album button: a white play icon, a 6 dp gap,
 * then the bold label from the supplied strings, which are captured at construction.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.data.LanguageStore

/** Play-full-album content for that button. */
internal class PlayFullAlbumContent(val strings: LanguageStore.Strings) {
    /**
     * Called with the scope of the enclosing row, so the three children are placed in order along
     * that row.
     */
    @Composable operator fun invoke(scope: RowScope) {
        // The description is null because the label beside it already names the action, so screen
        // readers announce it only once.
        Icon(Icons.Filled.PlayArrow, contentDescription = null,
            modifier = Modifier.size(20.dp), tint = Color.White)
        Spacer(Modifier.width(6.dp))
        Text(strings.playFullAlbum, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
