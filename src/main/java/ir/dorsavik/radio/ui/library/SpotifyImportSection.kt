/*
 * Shows the Spotify import card as a two-step flow. The button checks the trimmed link in a
 * coroutine and fills `preview` or `error`. A preview then offers two things: play its tracks at
 * once as a station built by stationOf, or add it to the user's playlists through
 * spotifyImportAdd. A shared busy flag disables the check and add buttons while either request
 * runs. Editing the link clears the preview and the error, so a preview always belongs to the text
 * in the field.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.SpotifyEntity
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.GlassCard
import ir.dorsavik.radio.ui.theme.LiveRed
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary

import kotlinx.coroutines.launch

/**
 * A Spotify link, pasted or typed, is checked first; its preview then plays or is added to the
 * user's playlists.
 */
@Composable
fun SpotifyImportSection() {
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    val strings = remember(lang) { LanguageStore.strings }
    val isEn = LanguageStore.isEnglish
    // The clipboard is handed to the paste button in the field's trailing slot.
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val link = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val preview = remember { mutableStateOf<SpotifyEntity?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    GlassCard(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(strings.importSpotify, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(strings.importSpotifyDesc, color = TextSecondary, fontSize = 13.sp)
            // Any edit clears the preview and the error, so a stale preview can't be played or
            // added for a changed link.
            OutlinedTextField(
                link.value,
                { link.value = it; preview.value = null; error.value = null },
                Modifier.fillMaxWidth(),
                placeholder = { SpotifyImportHint(isEn) },
                trailingIcon = { SpotifyPasteButton(clipboard, link, preview, error, isEn) },
                singleLine = true,
            )
            // The busy flag is set and the old result cleared before the coroutine starts, so the
            // button is disabled at once and a second tap can't start a second check.
            Button(
                {
                    busy.value = true; error.value = null; preview.value = null
                    scope.launch { spotifyImportCheck(link.value.trim(), busy, isEn, error, preview) }
                },
                Modifier.fillMaxWidth(),
                enabled = link.value.isNotBlank() && !busy.value,
                colors = ButtonDefaults.buttonColors(containerColor = Accent),
            ) { SpotifyImportButtonLabel(isEn, busy) }
            // The preview row and its two buttons exist only after a successful check.
            preview.value?.let { entity ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    ArtworkImage(entity.resolvedCover, Modifier.size(56.dp))
                    Column(Modifier.weight(1f)) {
                        Text(entity.title.orEmpty(), color = TextPrimary, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // A null artist is dropped by listOfNotNull. The count prefers trackCount
                        // and falls back to the size of the track list, so with no artist, no
                        // trackCount and 12 tracks the line reads "12 tracks".
                        Text(
                            listOfNotNull(entity.artist, "${entity.trackCount ?: entity.tracks.orEmpty().size} ${strings.tracksCount}").joinToString(" · "),
                            color = TextSecondary,
                            fontSize = 12.sp,
                        )
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Playing builds the station from the preview and needs no request, so it is
                    // not gated by the busy flag.
                    Button(
                        { RadioPlayer.select(stationOf(entity)) },
                        Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = Accent),
                    ) { NowPlayingButtonLabel(strings) }
                    OutlinedButton(
                        {
                            busy.value = true; error.value = null
                            // The link state is passed along so that the add step can act on the
                            // field once it finishes.
                            scope.launch { spotifyImportAdd(entity, link, busy, preview, error) }
                        },
                        Modifier.weight(1f),
                        enabled = !busy.value,
                    ) { AddToPlaylistButtonLabel(strings) }
                }
            }
            error.value?.let { Text(it, color = LiveRed, fontSize = 13.sp) }
        }
    }
}

/** The previewed link's tracks as one on-demand station. */
private fun stationOf(entity: SpotifyEntity): Station = Station.make(
    genre = "spotify-${entity.id}",
    title = entity.title,
    artworkUrl = entity.resolvedCover,
    source = "spotify",
    tracks = entity.tracks.orEmpty().map {
        // Each previewed track is copied with its type marked as spotify. A preview with no track
        // list yields a station with no tracks.
        PlaylistTrack(trackType = "spotify", trackId = it.id, title = it.title, artist = it.artist,
            artworkUrl = it.artworkUrl, streamUrl = it.streamUrl, duration = it.duration)
    },
)
