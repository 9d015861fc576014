package ir.dorsavik.radio.ui.history

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.data.HistoryStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextTertiary

/**
 * What was played, newest first: a row plays its track again and then calls [onPlaybackStarted];
 * rows are removed one by one or all at once.
 */
@Composable
fun HistorySheet(onDismiss: () -> Unit, onPlaybackStarted: () -> Unit) {
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    val s = LanguageStore.strings
    val entries by HistoryStore.entriesFlow.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(s.recentlyPlayed, Modifier.weight(1f), color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            if (entries.isNotEmpty()) {
                TextButton({ HistoryStore.clear() }) { Text(if (lang == LanguageStore.LANG_EN) "Clear all" else "پاک کردن همه") }
            }
            IconButton(onDismiss, content = HistorySheetComposables.closeIcon)
        }
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
            items(entries, key = { it.key }) { entry ->
                Row(
                    Modifier.fillMaxWidth().clickable {
                        RadioPlayer.select(entry.toStation())
                        onPlaybackStarted()
                    }.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ArtworkImage(entry.artworkUrl, Modifier.size(44.dp), cornerRadius = 10.dp)
                    Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                        Text(entry.title, color = TextPrimary, fontSize = 14.sp, maxLines = 1)
                        entry.artist?.let { Text(it, color = TextTertiary, fontSize = 12.sp, maxLines = 1) }
                    }
                    IconButton({ HistoryStore.remove(entry.key) }) {
                        Icon(Icons.Filled.Delete, s.delete, Modifier.size(18.dp), tint = TextTertiary)
                    }
                }
            }
        }
    }
}
