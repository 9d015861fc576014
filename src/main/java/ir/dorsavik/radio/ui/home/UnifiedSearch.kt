package ir.dorsavik.radio.ui.home

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The header search's submit. The local matches are on screen already; the artist search and the
 * SoundCloud search run beside them, each clearing its own busy flag when it ends. Queries under two
 * characters, which match nothing locally either, ask for nothing.
 */
internal fun doUnifiedSearch(
    scope: CoroutineScope,
    headerSearch: MutableState<String>,
    scBusy: MutableState<Boolean>,
    scError: MutableState<String?>,
    artistBusy: MutableState<Boolean>,
    allMatchedArtists: List<ArtistItem>,
    matchedLocalStations: List<Station>,
    scResults: MutableState<List<Station>>,
    artistSearchResults: MutableState<List<ArtistItem>>,
) {
    val query = headerSearch.value.trim()
    if (query.length < 2) return
    scError.value = null
    artistBusy.value = true
    scBusy.value = true
    scope.launch { searchArtistsInto(query, artistBusy, artistSearchResults) }
    scope.launch { searchSoundcloudInto(query, scBusy, scResults, scError) }
}

/** Plays the tapped search result and opens the full player. */
internal fun playTrackFromSearch(tracks: List<Station>, onOpenPlayer: () -> Unit, station: Station, index: Int) {
    RadioPlayer.select(station)
    onOpenPlayer()
}
