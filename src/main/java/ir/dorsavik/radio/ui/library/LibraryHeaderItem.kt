/*
 * Renders the top row of the library list: a bold title from the supplied strings that takes all
 * leftover width, followed, only when a user is signed in, by a pill showing how many playlists
 * are loaded. Both state holders are read during composition, so a change to either recomposes the
 * row.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.User
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary

@Composable
fun LazyItemScope.LibraryHeaderItem(
    strings: LanguageStore.Strings,
    user: State<User?>,
    isEn: Boolean,
    playlists: State<List<PlaylistSummary>>,
) {
    // statusBarsPadding pushes the row below the system status bar inset.
    Row(
        Modifier.fillMaxWidth().statusBarsPadding(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title all remaining width, which pushes the badge to the end of the
        // row.
        Text(
            strings.myLibrary,
            Modifier.weight(1f),
            color = TextPrimary,
            fontSize = 26.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 0.sp,
        )
        // Playlist count badge, shown only for a signed-in user
        if (user.value != null) {
            // The large corner radius turns the clip into a pill, and the padding comes after the
            // background so it sits inside the shaded area.
            Box(
                Modifier
                    .clip(RoundedCornerShape(100.dp))
                    .background(Color.White.copy(alpha = 0.08f))
                    .padding(horizontal = 11.dp, vertical = 6.dp),
            ) {
                // Count plus a label chosen by isEn: for example, three summaries with isEn true
                // give "3 Playlists".
                Text(
                    playlists.value.size.toString() + " " + (if (isEn) "Playlists" else "پلی\u200cلیست"),
                    color = TextSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
