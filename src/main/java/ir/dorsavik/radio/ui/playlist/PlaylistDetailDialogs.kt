/*
 * Builds the parts that the playlist screen's dialogs are assembled from: title texts, input
 * fields, and confirm or cancel buttons, with most of the English or Persian text chosen by isEn.
 * The caller owns which dialog is shown and passes in setters for it. Every confirm button hides
 * its dialog first. Then, only when a PlaylistSummary is known, it runs the server call in the
 * caller's scope. Field text lives in MutableState owned by the caller, which the fields write on
 * each keystroke.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.TrackEditBody
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The playlist screen's three dialogs: edit the playlist, delete it, edit one of its tracks.

/** Cancel of every dialog: it only closes the dialog. */
@Composable
internal fun dialogDismiss(setShown: (Boolean) -> Unit, strings: LanguageStore.Strings) {
    TextButton(onClick = { setShown(false) }) { Text(strings.cancel, color = TextSecondary) }
}

@Composable
internal fun editPlaylistTitle(isEn: Boolean) = Text(if (isEn) "Edit playlist" else "ویرایش پلی\u200cلیست", color = TextPrimary)

/** The playlist's title and description, written straight into the dialog's states. */
@Composable
internal fun editPlaylistFields(title: MutableState<String>, isEn: Boolean, description: MutableState<String>) {
    Column {
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(if (isEn) "Title" else "عنوان") },
            singleLine = true,
        )
        Spacer(Modifier.height(8.dp))
        // Unlike the title field, this one has no singleLine, so the description may span several
        // lines.
        OutlinedTextField(
            value = description.value,
            onValueChange = { description.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(if (isEn) "Description" else "توضیحات") },
        )
    }
}

/** Deletes the playlist on the server and, once it is gone, leaves the screen. */
@Composable
internal fun deletePlaylistConfirm(
    summary: PlaylistSummary?,
    scope: CoroutineScope,
    setShown: (Boolean) -> Unit,
    onDeleted: () -> Unit,
    strings: LanguageStore.Strings,
) {
    // The dialog closes before the request starts, so the user is not left waiting on it. With no
    // summary, the button only closes the dialog.
    TextButton(onClick = {
        setShown(false)
        if (summary != null) {
            scope.launch {
                // Both calls share one runCatching. refreshLibrary runs only if the delete did not
                // throw, and onDeleted runs only if both succeeded. Any exception is swallowed,
                // and the screen stays open.
                runCatching {
                    ApiClient.api.deletePlaylist(summary.id)
                    AuthStore.refreshLibrary()
                }.onSuccess { onDeleted() }
            }
        }
    }) { Text(strings.delete, color = Color(0xFFFF5A5F), fontWeight = FontWeight.Bold) }
}

@Composable
internal fun deletePlaylistTitle(isEn: Boolean) = Text(if (isEn) "Delete playlist?" else "پلی\u200cلیست حذف شود؟", color = TextPrimary)

@Composable
internal fun deletePlaylistText(isEn: Boolean) =
    Text(if (isEn) "This playlist and its tracks will be removed." else "این پلی\u200cلیست و آهنگ\u200cهایش حذف می\u200cشوند.", color = TextSecondary)

/** Saves the track's new title and artist, then reloads the playlist whether or not it succeeded. */
@Composable
internal fun editTrackConfirm(
    summary: PlaylistSummary?,
    scope: CoroutineScope,
    trackId: Int,
    title: String,
    artist: String,
    setTrackId: (Int?) -> Unit,
    reload: () -> Unit,
    strings: LanguageStore.Strings,
) {
    // Clearing the id closes the edit dialog at once, before the save is sent.
    TextButton(onClick = {
        setTrackId(null)
        if (summary != null) {
            scope.launch {
                // A failed save is discarded here. reload still runs after either outcome, so the
                // list then shows what the server holds.
                runCatching { ApiClient.api.editTrack(summary.id, trackId, TrackEditBody(title, artist)) }
                reload()
            }
        }
    }) { Text(strings.save, color = Accent, fontWeight = FontWeight.Bold) }
}

@Composable
internal fun editTrackTitle(isEn: Boolean) = Text(if (isEn) "Edit track" else "ویرایش آهنگ", color = TextPrimary)
