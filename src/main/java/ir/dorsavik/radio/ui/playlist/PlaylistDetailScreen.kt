/*
 * Shows the tracks of either a playlist or a station, along with dialogs to edit or delete the
 * playlist and to edit a single track. Cached or offline data is shown right away, and then
 * LaunchedEffect loads replace it. PlaylistDetailContent gets the shared MutableState holders, so
 * it can open dialogs and request reloads. Dialogs are driven by those flags: a Boolean opens the
 * edit or delete dialog, and a non-null track id opens the track editor. Incrementing refreshState
 * reruns the playlist load.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.PlaylistDetail
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.theme.AtmosphericMeshBackground
import ir.dorsavik.radio.ui.theme.LocalDynamicColors

/**
 * When station is non-null, its tracks and metadata win over the playlist's everywhere below. The
 * playlist still feeds the edit, delete and track dialogs.
 */
@Composable
fun PlaylistDetailScreen(
    playlist: PlaylistSummary? = null,
    station: Station? = null,
    onBack: () -> Unit,
    contentPadding: PaddingValues,
    onShowFullPlayer: () -> Unit = {}
) {
    // Keyed on playlist id, so a different playlist reseeds it. It prefers the cached detail, then
    // falls back to the offline copy stored under "custom-<id>", rebuilt as a PlaylistDetail. It
    // is null when there is no playlist or nothing is stored.
    val detailState = remember(playlist?.id) {
        mutableStateOf(
            playlist?.let { OfflineStore.getCachedPlaylistDetail(it.id) ?:
            OfflineStore.getOfflinePlaylist("custom-${it.id}")?.let { offline -> PlaylistDetail(it.id, offline.title, offline.description, offline.coverUrl, offline.tracks) } }
        )
    }
    val detail by detailState
    // Tries each source in order: the station's own tracks if non-empty, then the cached tracks
    // for its genre, then the offline "station-<genre>" entry, then the offline entry named by the
    // bare genre, and finally an empty list.
    var stationTracks by remember(station) {
        mutableStateOf(
            station?.tracks?.takeIf { it.isNotEmpty() } ?:
            station?.genre?.let { OfflineStore.getCachedStationTracks(it) } ?:
            station?.genre?.let { OfflineStore.getOfflinePlaylist("station-$it")?.tracks } ?:
            station?.genre?.let { OfflineStore.getOfflinePlaylist(it)?.tracks } ?: emptyList()
        )
    }
    // Passed to both the content and the loader, so load failures and UI actions share one message
    // slot.
    val errorState = remember { mutableStateOf<String?>(null) }
    val menuState = remember { mutableStateOf(false) }
    val editDialogState = remember { mutableStateOf(false) }
    var showEditDialog by editDialogState
    val deleteDialogState = remember { mutableStateOf(false) }
    var showDeleteDialog by deleteDialogState
    // A non-null dbId here opens the track edit dialog below, and null closes it.
    val trackIdState = remember { mutableStateOf<Int?>(null) }
    var trackIdToEdit by trackIdState
    // Only ever counts up; each increment is a new key for the playlist load effect.
    val refreshState = remember { mutableStateOf(0) }
    val refreshTrigger by refreshState

    val language by LanguageStore.currentLang.collectAsStateWithLifecycle()
    // Only the exact code "en" selects English text; any other language value falls to the
    // non-English branch.
    val isEn = language == "en"
    val strings = LanguageStore.strings
    val scope = rememberCoroutineScope()
    val accent = LocalDynamicColors.current.accent

    // Bumping refreshTrigger reruns this load, which is how edits and track changes refetch the
    // playlist. It does nothing when no playlist is given.
    LaunchedEffect(playlist?.id, refreshTrigger) {
        if (playlist != null) {
            loadPlaylistDetail(playlist, detailState, errorState)
        }
    }

    // Reruns only when the genre changes, not on other station fields, and the loaded list
    // overwrites stationTracks through the callback.
    LaunchedEffect(station?.genre) {
        loadStationTracks(station, { stationTracks = it })
    }

    // For a station, this uses stationTracks even when it is empty, without falling back to the
    // playlist detail.
    val displayTracks = if (station != null) stationTracks else detail?.tracks ?: emptyList()
    // Example: with no station and the detail still loading, the title comes from the playlist
    // summary; with neither, it is an empty string.
    val displayTitle = station?.displayName ?: detail?.title ?: playlist?.title ?: ""
    val displaySubtitle = station?.displayGenre ?: station?.displayArtist ?: detail?.description ?: playlist?.description
    val displayArtwork = station?.currentTrackArtwork ?: station?.artworkUrl ?: detail?.coverUrl ?: playlist?.coverUrl

    AtmosphericMeshBackground {
        // PlaylistDetailContent returns a composable lambda, so the trailing () invokes it inside
        // the background.
        PlaylistDetailContent(
            contentPadding, onBack, strings, playlist, isEn, displayArtwork, displayTitle, displaySubtitle, accent,
            displayTracks, station, scope, onShowFullPlayer, menuState,
            editDialogState, deleteDialogState, errorState, trackIdState, refreshState
        )()
    }

    if (showEditDialog) {
        // Unkeyed remember inside the if: fields are seeded when the dialog opens and dropped when
        // it closes, so reopening shows fresh values.
        val newTitle = remember { mutableStateOf(detail?.title ?: playlist?.title ?: "") }
        val newDesc = remember { mutableStateOf(detail?.description ?: "") }
        AlertDialog(
            onDismissRequest = { showEditDialog = false },
            confirmButton = {
                PlaylistSaveButton(playlist, scope, editDialogState, newTitle, newDesc, refreshState, strings)()
            },
            dismissButton = { dialogDismiss({ showEditDialog = it }, strings) },
            title = { editPlaylistTitle(isEn) },
            text = { editPlaylistFields(newTitle, isEn, newDesc) },
            containerColor = Color(0xFF1A1A24)
        )
    }

    // The confirm action also receives onBack, so that it can leave the screen.
    if (showDeleteDialog) {
            AlertDialog(
                onDismissRequest = { showDeleteDialog = false },
                confirmButton = { deletePlaylistConfirm(playlist, scope, { showDeleteDialog = it }, { onBack() }, strings) },
                dismissButton = { dialogDismiss({ showDeleteDialog = it }, strings) },
                title = { deletePlaylistTitle(isEn) },
                text = { deletePlaylistText(isEn) },
            containerColor = Color(0xFF1A1A24)
        )
    }

    // The track is looked up by dbId in the currently displayed list; if it is absent, both fields
    // start empty.
    trackIdToEdit?.let { tId ->
        val track = displayTracks.find { it.dbId == tId }
        // Keyed on tId so switching to another track reseeds the fields instead of keeping old
        // text.
        val trackTitle = remember(tId) { mutableStateOf(track?.title ?: "") }
        val trackArtist = remember(tId) { mutableStateOf(track?.artist ?: "") }
        // Confirm gets a callback that bumps refreshState, which makes the playlist load rerun
        // after the edit.
        AlertDialog(
            onDismissRequest = { trackIdToEdit = null },
            confirmButton = {
                editTrackConfirm(playlist, scope, tId, trackTitle.value, trackArtist.value, { trackIdToEdit = it }, { refreshState.value++ }, strings)
            },
            dismissButton = { dialogDismiss({ trackIdToEdit = null }, strings) },
            title = { editTrackTitle(isEn) },
            text = { SongInfoFields(trackTitle, trackArtist, isEn) },
            containerColor = Color(0xFF1A1A24)
        )
    }

}

/** The station to play from [index]: the given station with these tracks, or a custom one for the playlist. */
internal fun stationFor(
    station: Station?, playlist: PlaylistSummary?, displayTitle: String, displayArtwork: String?,
    tracks: List<PlaylistTrack>, index: Int,
): Station =
    station?.copy(trackIndex = index, tracks = tracks)
        ?: Station.make("custom-p-${playlist?.id ?: 0}", displayTitle, displayTitle, displayArtwork, "custom", index, tracks)
