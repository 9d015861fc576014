/*
 * Draws the rows of a playlist screen's lazy list: the header with cover and track count, an error
 * box, an empty-list note, the play-all and shuffle buttons, and one row per track. Playback
 * starts the same way in both places. stationFor receives the screen's station, summary, title and
 * cover plus a track list and a start index, and its result goes to RadioPlayer.select before
 * onOpenPlayer is called. Track rows change the screen only through the MutableStates passed in,
 * setting the track being edited, an error message or a reload counter.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Cover, title, description and the track count. */
@Composable
internal fun LazyItemScope.PlaylistDetailDescriptionItem(
    displayCover: String?,
    displayTitle: String,
    displayDescription: String?,
    artAccent: Color,
    tracks: List<PlaylistTrack>,
    isEn: Boolean,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The cover is drawn as a fixed 180 dp square, whatever the size of its source.
        ArtworkImage(url = displayCover, modifier = Modifier.size(180.dp), cornerRadius = 20.dp)
        Spacer(Modifier.height(14.dp))
        Text(displayTitle, color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
        // A null or blank description is left out rather than shown as an empty line.
        if (!displayDescription.isNullOrBlank()) {
            Text(displayDescription, color = TextSecondary, fontSize = 13.sp, textAlign = TextAlign.Center)
        }
        // The count is the list's size, so a playlist of twelve tracks reads "12 tracks" in
        // English.
        Text(
            if (isEn) "${tracks.size} tracks" else "${tracks.size} آهنگ",
            color = artAccent,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** A failure told in a tinted box. */
@Composable
fun LazyItemScope.ErrorItem(error: String) {
    // The background comes before the padding, so the tint covers the padded area around the text.
    Text(
        error,
        color = Color(0xFFFF8A8F),
        fontSize = 12.sp,
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFFF5A5F).copy(alpha = 0.12f), RoundedCornerShape(12.dp))
            .padding(12.dp),
    )
}

@Composable
internal fun LazyItemScope.EmptyPlaylistItem(isEn: Boolean) {
    Text(
        if (isEn) "No songs in this playlist yet" else "هنوز آهنگی در این پلی\u200cلیست نیست",
        color = TextTertiary,
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
    )
}

/** Play all from the first track, or shuffled; both open the player. */
@Composable
internal fun LazyItemScope.PlaylistActionsItem(
    tracks: List<PlaylistTrack>,
    artAccent: Color,
    station: Station?,
    summary: PlaylistSummary?,
    displayTitle: String,
    displayCover: String?,
    onOpenPlayer: () -> Unit,
    isEn: Boolean,
) {
    // Starts at index 0 of the list it is given, so for shuffle the first track of the shuffled
    // copy plays first.
    fun play(list: List<PlaylistTrack>) {
        RadioPlayer.select(stationFor(station, summary, displayTitle, displayCover, list, 0))
        onOpenPlayer()
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // The button is disabled on an empty list, so play never hands stationFor an empty list
        // with start index 0.
        Button(
            onClick = { play(tracks) },
            enabled = tracks.isNotEmpty(),
            modifier = Modifier.weight(1f),
            colors = ButtonDefaults.buttonColors(containerColor = artAccent),
        ) {
            Icon(Icons.Filled.PlayArrow, null, tint = Color.White)
            Text(if (isEn) "Play all" else "پخش همه", color = Color.White, fontWeight = FontWeight.Bold)
        }
        OutlinedButton(
            onClick = { play(tracks.shuffled()) },
            enabled = tracks.isNotEmpty(),
            modifier = Modifier.weight(1f),
        ) {
            Icon(Icons.Filled.Shuffle, null, tint = TextPrimary)
            Text(if (isEn) "Shuffle" else "پخش تصادفی", color = TextPrimary, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * One track: a tap plays the list from it. In a custom playlist a track with a database id can be
 * edited (the screen's dialog) or removed from the playlist.
 */
@Composable
internal fun LazyItemScope.PlaylistTrackRowItem(
    index: Int,
    track: PlaylistTrack,
    station: Station?,
    summary: PlaylistSummary?,
    tracks: List<PlaylistTrack>,
    displayTitle: String,
    displayCover: String?,
    onOpenPlayer: () -> Unit,
    isEn: Boolean,
    scope: CoroutineScope,
    editingTrackIdState: MutableState<Int?>,
    errorState: MutableState<String?>,
    reloadKeyState: MutableState<Int>,
) {
    // Copied into a local val so the null check below smart-casts it to Int inside the click
    // lambdas.
    val dbId = track.dbId
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // The whole tracks list goes with this row's index, so the player starts at the
                // tapped track rather than the first.
                RadioPlayer.select(stationFor(station, summary, displayTitle, displayCover, tracks, index))
                onOpenPlayer()
            }
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // index is zero-based and the shown number adds one, so the first row reads 1.
        Text("${index + 1}", color = TextTertiary, fontSize = 12.sp, modifier = Modifier.width(28.dp), textAlign = TextAlign.Center)
        // A track without its own artwork shows the playlist cover.
        ArtworkImage(url = track.artworkUrl ?: displayCover, modifier = Modifier.size(46.dp), cornerRadius = 10.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // A null or blank title shows a generic placeholder instead of an empty line.
            Text(
                track.title.orEmpty().ifBlank { if (isEn) "Track" else "آهنگ" },
                color = TextPrimary, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text(track.artist.orEmpty(), color = TextSecondary, fontSize = 11.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Edit and remove appear only when there is a summary, no station, and a database id for
        // the track. Other rows can only be played.
        if (summary != null && station == null && dbId != null) {
            // This only records which track is being edited, in state owned by the screen. No
            // request is sent from here.
            IconButton(onClick = { editingTrackIdState.value = dbId }) {
                Icon(Icons.Filled.Edit, if (isEn) "Edit track" else "ویرایش آهنگ", tint = TextSecondary)
            }
            IconButton(onClick = {
                scope.launch {
                    // On success the reload counter is incremented, giving a new value each time,
                    // so a reader of it sees a change even after repeated deletes. On failure,
                    // ApiClient's message goes into the shared error state instead.
                    runCatching { ApiClient.api.deleteTrack(summary.id, dbId) }
                        .onSuccess { reloadKeyState.value++ }
                        .onFailure { errorState.value = ApiClient.errorMessage(it) }
                }
            }) {
                Icon(Icons.Filled.Delete, if (isEn) "Remove track" else "حذف آهنگ", tint = TextSecondary)
            }
        }
    }
}
