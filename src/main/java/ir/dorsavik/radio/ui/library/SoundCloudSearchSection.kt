/*
 * Shows a SoundCloud search card that keeps its query, busy flag, error and results in state local
 * to the composition. The query field and the submit button sit side by side. The button gets
 * every one of these states and the coroutine scope, so the search it starts writes its results
 * and error back into them. The card then draws the error, if there is one, and one row per
 * result, and tapping a row hands that station to RadioPlayer.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.GlassCard
import ir.dorsavik.radio.ui.theme.LiveRed
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary

/** Searches SoundCloud through the backend; a tap on a result plays it. */
@Composable
fun SoundCloudSearchSection() {
    // The language is collected only so that the remembered strings are rebuilt when it changes.
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    val strings = remember(lang) { LanguageStore.strings }
    val isEn = LanguageStore.isEnglish
    // This scope is cancelled when the section leaves composition, so a search still running stops
    // with it.
    val scope = rememberCoroutineScope()
    // These states are kept with plain `remember`, so the query and the results are lost when the
    // list disposes this item.
    val query = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val results = remember { mutableStateOf<List<Station>>(emptyList()) }

    GlassCard(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(strings.soundCloudSearchResults, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    query.value,
                    { query.value = it },
                    Modifier.weight(1f),
                    placeholder = { Text(strings.searchPlaceholder, fontSize = 13.sp) },
                    leadingIcon = LibraryScreenComposables.searchIcon,
                    singleLine = true,
                )
                // The button is given the states it has to set and read, including the query it
                // submits.
                SoundCloudSearchButtonContent(scope, strings, busy, query, error, results, isEn)
            }
            // The error shows only while it is non-null.
            error.value?.let { Text(it, color = LiveRed, fontSize = 13.sp) }
            // A tap starts playback through RadioPlayer.select and does not open the full player.
            results.value.forEach { station ->
                Row(
                    Modifier.fillMaxWidth().clickable { RadioPlayer.select(station) }.padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ArtworkImage(station.currentTrackArtwork, Modifier.size(44.dp))
                    Column(Modifier.weight(1f)) {
                        Text(station.displayTrackTitle, color = TextPrimary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // A result with no artist shows an empty second line and keeps the row
                        // height.
                        Text(station.displayArtist.orEmpty(), color = TextSecondary, fontSize = 12.sp, maxLines = 1)
                    }
                }
            }
        }
    }
}
