/*
 * Turns one call into a background job that reads the selected station from a Compose state,
 * raises a busy flag and runs the server add, the offline cache update and, for non-radio
 * stations, the download in that order inside one runCatching. Both outcomes clear busy. Success
 * writes a localized message and calls onDone, while failure writes ApiClient's error text to
 * error.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Adds the current station to [playlist] on the server, caches its track in the
 * offline copy of the playlist and, for non-radio stations, downloads it for
 * offline playback. Does nothing when no station is selected.
 */
internal class AddToPlaylistAction(
    private val scope: CoroutineScope,
    private val stationState: State<Station?>,
    private val busy: MutableState<Boolean>,
    private val playlist: PlaylistSummary,
    private val isEn: Boolean,
    private val onDone: () -> Unit,
    private val successMsg: MutableState<String?>,
    private val error: MutableState<String?>,
) : () -> Unit {
    /**
     * Implementing the function type lets an instance be passed directly wherever a no-argument
     * callback is expected.
     */
    override fun invoke() = submit()

    private fun submit() {
        // The state is read at call time, so the station used is the one selected when the action
        // fires.
        val station = stationState.value ?: return
        // A "radio" source or a "radiocraft" genre, compared case-insensitively, marks the
        // station; e.g. source "Radio" with genre "pop" counts.
        val isRadioCraft =
            station.source.equals("radio", ignoreCase = true) ||
                station.genre.equals("radiocraft", ignoreCase = true)
        // Set before launching so the UI can block repeat taps until a branch resets it.
        busy.value = true
        scope.launch {
            // A thrown step skips every later one; e.g. a failed server add leaves the cache and
            // download untouched.
            runCatching {
                AuthStore.addToPlaylist(playlist.id, station)
                val currentTrack =
                    station.currentTrack ?:
                        PlaylistTrack(
                            trackType = station.currentTrackType,
                            trackId = station.currentTrackId,
                            title = station.displayTrackTitle,
                            artist = station.displayArtist,
                            artworkUrl = station.currentTrackArtwork,
                            streamUrl = station.currentStreamUrl,
                        )
                OfflineStore.addTrackToCachedPlaylist(
                    playlist.id,
                    playlist.title.orEmpty(),
                    playlist.coverUrl ?: station.currentTrackArtwork,
                    currentTrack,
                )
                // A failed download fails the whole action, so it is reported, not called saved.
                if (!isRadioCraft) {
                    OfflineStore.downloadStation(station).getOrThrow()
                    // Reached only after getOrThrow returns, so the flag is never set for a failed
                    // download.
                    RadioPlayer.setOfflineAvailable(station.currentTrackId, true)
                }
            }.onSuccess {
                busy.value = false
                // isEn picks English or Persian text, and the wording mentions offline saving only
                // when a download ran.
                successMsg.value =
                    if (isRadioCraft) {
                        if (isEn) "Added to playlist '${playlist.title}' \u2728" else "\u0628\u0647 \u067e\u0644\u06cc\u200c\u0644\u06cc\u0633\u062a \u00ab${playlist.title}\u00bb \u0627\u0636\u0627\u0641\u0647 \u0634\u062f \u2728"
                    } else {
                        if (isEn) "Added to '${playlist.title}' and saved offline \u2728" else "\u0628\u0647 \u067e\u0644\u06cc\u200c\u0644\u06cc\u0633\u062a \u00ab${playlist.title}\u00bb \u0627\u0636\u0627\u0641\u0647 \u0648 \u0622\u0641\u0644\u0627\u06cc\u0646 \u0634\u062f \u2728"
                    }
                // Called only on success, so on failure the caller stays open showing the error.
                onDone()
            }.onFailure {
                busy.value = false
                error.value = ApiClient.errorMessage(it)
            }
        }
    }
}
