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

@Composable
fun PlaylistDetailScreen(
    summary: PlaylistSummary? = null,
    station: Station? = null,
    onBack: () -> Unit,
    contentPadding: PaddingValues,
    onAction: () -> Unit = {}
) {
    // Keyed on the playlist id so a different playlist starts fresh. Until the network load
    // finishes, it shows the cached detail, or else the offline copy saved under "custom-<id>".
    var detail by remember(summary?.id) {
        mutableStateOf(
            summary?.let { OfflineStore.getCachedPlaylistDetail(it.id) ?:
            OfflineStore.getOfflinePlaylist("custom-${it.id}")?.let { offline -> PlaylistDetail(it.id, offline.title, offline.description, offline.coverUrl, offline.tracks) } }
        )
    }
    // Fallback order: the station's own non-empty tracks, then tracks cached by genre, then the
    // offline "station-<genre>" entry, then an offline entry under the bare genre, else empty.
    var stationTracks by remember(station) {
        mutableStateOf(
            station?.tracks?.takeIf { it.isNotEmpty() } ?:
            station?.genre?.let { OfflineStore.getCachedStationTracks(it) } ?:
            station?.genre?.let { OfflineStore.getOfflinePlaylist("station-$it")?.tracks } ?:
            station?.genre?.let { OfflineStore.getOfflinePlaylist(it)?.tracks } ?: emptyList()
        )
    }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var showEditDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showSearchDialog by remember { mutableStateOf(false) }
    var trackIdToDelete by remember { mutableStateOf<Int?>(null) }
    // Only read as an effect key, so its value does not matter, only that it changes.
    var refreshTrigger by remember { mutableStateOf(0) }

    val language by LanguageStore.currentLang.collectAsStateWithLifecycle()
    val isEn = language == "en"
    val strings = LanguageStore.strings
    val scope = rememberCoroutineScope()
    val accent = LocalDynamicColors.current.accent

    // Bumping refreshTrigger reruns this load, which is how edits and track changes refetch the
    // playlist. It does nothing when no summary is given.
    LaunchedEffect(summary?.id, refreshTrigger) {
        if (summary != null) {
            loadPlaylistDetail(summary, { detail = it }, { errorMessage = it })
        }
    }

    // Keyed on genre only, so another station with the same genre does not reload its tracks.
    LaunchedEffect(station?.genre) {
        loadStationTracks(station, { stationTracks = it })
    }

    // A station takes precedence, so playlist detail is ignored whenever a station is given.
    val displayTracks = if (station != null) stationTracks else detail?.tracks ?: emptyList()
    val displayTitle = station?.displayName ?: detail?.title ?: summary?.title ?: ""
    val displaySubtitle = station?.displayGenre ?: station?.displayArtist ?: detail?.description ?: summary?.description
    val displayArtwork = station?.currentTrackArtwork ?: station?.artworkUrl ?: detail?.coverUrl ?: summary?.coverUrl

    // Builds the station to play: the given station with the chosen tracks, or a custom one for the playlist
    fun stationFor(tracks: List<PlaylistTrack>, index: Int): Station =
        station?.copy(currentTrackIndex = index, tracks = tracks)
            ?: Station.make("custom-p-${summary?.id ?: 0}", displayTitle, displayTitle, displayArtwork, "custom", index, tracks)

    AtmosphericMeshBackground {
        PlaylistDetailContent(
            contentPadding, onBack, strings, summary, isEn, displayArtwork, displayTitle, displaySubtitle, accent,
            displayTracks, station, scope, onAction, ::stationFor,
            { showEditDialog = true }, { showDeleteDialog = true }, { showSearchDialog = true },
            errorMessage, trackIdToDelete, { trackIdToDelete = it }, refreshTrigger, { refreshTrigger++ }
        )
    }

    if (showEditDialog) {
        // This state lives only while the dialog is shown, so each reopening seeds it from the
        // current detail.
        var newTitle by remember { mutableStateOf(detail?.title ?: summary?.title ?: "") }
        var newDesc by remember { mutableStateOf(detail?.description ?: "") }
        AlertDialog(
            onDismissRequest = { showEditDialog = false },
            confirmButton = {
                dialogConfirm(summary, scope, { showEditDialog = it }, newTitle, newDesc, { refreshTrigger++ }, strings)
            },
            dismissButton = { dialogDismiss({ showEditDialog = it }, strings) },
            title = { dialogTitle(isEn) },
            text = { dialogText(newTitle, { newTitle = it }, isEn, newDesc, { newDesc = it }) },
            containerColor = Color(0xFF1A1A24)
        )
    }

    if (showDeleteDialog) {
            AlertDialog(
                onDismissRequest = { showDeleteDialog = false },
                confirmButton = { dialog2Confirm(summary, scope, { showDeleteDialog = it }, { onBack() }, strings) },
                dismissButton = { dialog2Dismiss({ showDeleteDialog = it }, strings) },
                title = { dialog2Title(isEn) },
                text = { dialog2Text(isEn) },
            containerColor = Color(0xFF1A1A24)
        )
    }

    // The dialog is open while an id is set, and setting it back to null closes it.
    trackIdToDelete?.let { tId ->
        val track = displayTracks.find { it.dbId == tId }
        // Keyed on the track id. If no track has that dbId, both fields start empty.
        var trackTitle by remember(tId) { mutableStateOf(track?.title ?: "") }
        var trackArtist by remember(tId) { mutableStateOf(track?.artist ?: "") }
        AlertDialog(
            onDismissRequest = { trackIdToDelete = null },
            confirmButton = {
                dialog3Confirm(summary, scope, tId, trackTitle, trackArtist, { trackIdToDelete = it }, { refreshTrigger++ }, strings)
            },
            dismissButton = { dialog3Dismiss({ trackIdToDelete = it }, strings) },
            title = { dialog3Title(isEn) },
            text = { dialog3Text(trackTitle, { trackTitle = it }, trackArtist, { trackArtist = it }, isEn) },
            containerColor = Color(0xFF1A1A24)
        )
    }

}
