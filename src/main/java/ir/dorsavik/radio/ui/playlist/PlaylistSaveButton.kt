/*
 * Renders the save button of the playlist edit form. A tap leaves edit mode at once. When a
 * playlist summary exists, the tap also launches a coroutine in the given scope that sends the
 * current title and description to AuthStore.updatePlaylist and then increments reloadKeyState to
 * trigger a reload.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.ui.theme.Accent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlaylistSaveButton(
    private val summary: PlaylistSummary?,
    private val scope: CoroutineScope,
    private val editingPlaylistState: MutableState<Boolean>,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val reloadKeyState: MutableState<Int>,
    private val strings: LanguageStore.Strings,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The handler is rebuilt only when summary or scope changes. It reads the title and
        // description from their state holders at click time, so the text saved is the latest text
        // typed, not what was shown at composition.
        val onClick: () -> Unit = remember(summary, scope) {
            {
                // Edit mode is closed before any save is attempted, even when summary is null and
                // nothing is sent.
                editingPlaylistState.value = false
                if (summary != null) {
                    scope.launch {
                        // Any exception from the update is caught here and dropped, so a failure
                        // is not reported to the user by this button.
                        runCatching {
                            AuthStore.updatePlaylist(
                                summary.id,
                                titleState.value,
                                descriptionState.value,
                            )
                        }
                        // Reload whether or not the update succeeded.
                        reloadKeyState.value++
                    }
                }
            }
        }
        TextButton(onClick = onClick) {
            Text(strings.save, color = Accent, fontWeight = FontWeight.Bold)
        }
    }
}
