/*
 * Draws the downloads card as a glass card holding an icon, a title, a count line and at most one
 * action. The count line comes from the tracks it is given. The action comes from
 * OfflineStore.requiresAuth, which is checked first: while downloads need an account a login
 * button is shown, otherwise a play-all button is shown only when there is something to play. Both
 * buttons only call the callbacks passed in.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.OfflineTrack
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.GlassCard
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary

/**
 * The downloaded songs: their count and a button that plays them all. Downloads belong to an
 * account, so a signed-out user is offered the login instead.
 */
@Composable
fun OfflineHeroCard(
    tracks: List<OfflineTrack>,
    onRequireLogin: () -> Unit,
    onPlay: () -> Unit,
) {
    // The strings are read on each composition, with no `remember` keyed to the language.
    val strings = LanguageStore.strings
    GlassCard(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.DownloadDone, contentDescription = null, modifier = Modifier.size(28.dp), tint = Accent)
            Column(Modifier.weight(1f)) {
                Text(strings.downloads, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                // An empty list shows the no-downloads text. Three tracks show as "3" followed by
                // the tracks label.
                Text(
                    if (tracks.isEmpty()) strings.noDownloads else "${tracks.size} ${strings.tracksCount}",
                    color = TextSecondary,
                    fontSize = 13.sp,
                )
            }
            // The login check takes precedence, so a signed-out user with tracks still sees the
            // login button. Without it, an empty list gets no button at all.
            if (OfflineStore.requiresAuth) {
                TextButton(onRequireLogin) { Text(strings.login, color = Accent) }
            } else if (tracks.isNotEmpty()) {
                FilledIconButton(onPlay, colors = IconButtonDefaults.filledIconButtonColors(containerColor = Accent)) {
                    // The play button's spoken label is chosen by language here rather than taken
                    // from the strings.
                    Icon(Icons.Filled.PlayArrow, contentDescription = if (LanguageStore.isEnglish) "Play all" else "پخش همه")
                }
            }
        }
    }
}
