/*
 * Builds the playlist detail screen as one lazy vertical list whose items come in a fixed order:
 * header with menu, cover and description, an optional download block, an optional error row,
 * playback actions, an empty-state row, then one row per track. The class is itself a composable
 * lambda, so an instance can be passed wherever a `@Composable () -> Unit` is expected. It keeps
 * no state of its own and only forwards the caller's MutableState holders to the item composables,
 * which read and write them. The error state is shared: the download block and track rows receive
 * it, and this list reads it to decide whether to show the error row and the empty row.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station

import kotlinx.coroutines.CoroutineScope

/**
 * Lazy list content of the playlist detail screen: header, description,
 * track controls, error and empty states, then one row per track.
 */
internal class PlaylistDetailContent(
    private val contentPadding: PaddingValues,
    private val onBack: () -> Unit,
    private val strings: LanguageStore.Strings,
    private val summary: PlaylistSummary?,
    private val isEn: Boolean,
    private val displayCover: String?,
    private val displayTitle: String,
    private val displayDescription: String?,
    private val artAccent: Color,
    private val tracks: List<PlaylistTrack>,
    private val station: Station?,
    private val scope: CoroutineScope,
    private val onOpenPlayer: () -> Unit,
    private val menuState: MutableState<Boolean>,
    private val editingPlaylistState: MutableState<Boolean>,
    private val confirmDeleteState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val editingTrackIdState: MutableState<Int?>,
    private val reloadKeyState: MutableState<Int>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the bottom of the incoming contentPadding is used, with 24 dp added so the last row
        // clears it; for example, a 56 dp bottom inset gives 80 dp. The start, top and end use
        // fixed values.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = 8.dp,
                end = 16.dp,
                bottom = contentPadding.calculateBottomPadding() + 24.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                PlaylistHeaderItem(
                    onBack, summary, strings,
                    menuState, isEn, editingPlaylistState, confirmDeleteState,
                )
            }

            item {
                PlaylistDetailDescriptionItem(
                    displayCover, displayTitle, displayDescription,
                    artAccent, tracks, isEn,
                )
            }

            // The download block is added only when there is at least one track.
            if (tracks.isNotEmpty()) {
                item {
                    PlaylistDownloadItem(
                        tracks, summary, station,
                        displayTitle, displayDescription, displayCover,
                        isEn, scope, errorState, artAccent,
                    )
                }
            }

            // Reading errorState.value here ties this list to the error, so setting or clearing it
            // recomposes the list and adds or removes the error row.
            val error = errorState.value
            if (error != null) {
                item { ErrorItem(error) }
            }

            // Unlike the download block, the actions item is added even when the track list is
            // empty.
            item {
                PlaylistActionsItem(
                    tracks, artAccent, station, summary,
                    displayTitle, displayCover, onOpenPlayer, isEn,
                )
            }

            // The empty message needs both an empty list and no error, so a failed load shows only
            // the error row.
            if (tracks.isEmpty() && errorState.value == null) {
                item { EmptyPlaylistItem(isEn) }
            }

            // Tracks without an id fall back to their index as key.
            itemsIndexed(
                items = tracks,
                key = { index, t -> t.id ?: index },
            ) { index, track ->
                PlaylistTrackRowItem(
                    index, track, station,
                    summary, tracks, displayTitle, displayCover,
                    onOpenPlayer, isEn, scope, editingTrackIdState, errorState,
                    reloadKeyState,
                )
            }
        }
    }
}
