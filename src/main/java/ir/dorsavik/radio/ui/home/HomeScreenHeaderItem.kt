/*
 * Renders the home list's header row and connects the greeting header's callbacks to search and
 * navigation state that the caller holds. Typing writes the query holder, and a blank query clears
 * both result lists and the error. Submitting passes the scope and every search holder to
 * doUnifiedSearch. Toggling flips whether search is expanded, and collapsing also resets the
 * query, results and error. The Shazam, library and account taps each fire a light haptic before
 * calling their callback.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps no state of its own: each MutableState is passed in, so writes made here reach every other
 * reader of the same holders.
 */
internal class HomeScreenHeaderItem(
    private val scope: CoroutineScope,
    private val allMatchedArtists: List<ArtistItem>,
    private val matchedLocalStations: List<Station>,
    private val haptics: AppHaptics,
    private val onOpenShazam: () -> Unit,
    private val onOpenLibrary: () -> Unit,
    private val onOpenAccount: () -> Unit,
    private val stations: State<List<Station>>,
    private val headerSearch: MutableState<String>,
    private val headerSearchExpanded: MutableState<Boolean>,
    private val scResults: MutableState<List<Station>>,
    private val artistSearchResults: MutableState<List<ArtistItem>>,
    private val scError: MutableState<String?>,
    private val scBusy: MutableState<Boolean>,
    private val artistBusy: MutableState<Boolean>,
) {

    /**
     * Called with the lazy item's scope, so the whole header is one item that scrolls with the
     * list.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // HEADER
        with(item) {
            Column(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(
                        horizontal = 16.dp,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Reading these values during composition subscribes this scope, so a change to
                // the station list, the query or the expansion recomposes the header.
                val stationCount = stations.value.size
                val searchQuery = headerSearch.value
                val searchExpanded = headerSearchExpanded.value
                SpotifyGreetingHeader(
                    stationCount = stationCount,
                    searchQuery = searchQuery,
                    searchExpanded = searchExpanded,
                    onSearchQueryChange = { newText ->
                        headerSearch.value = newText
                        if (newText.isBlank()) {
                            // Clearing happens only when the text is blank; a non-blank edit keeps
                            // the previous results on screen until a submit. The busy flags are
                            // left unchanged.
                            scResults.value = emptyList()
                            artistSearchResults.value = emptyList()
                            scError.value = null
                        }
                    },
                    onSearchSubmit = {
                        doUnifiedSearch(
                            scope,
                            headerSearch,
                            scBusy,
                            scError,
                            artistBusy,
                            allMatchedArtists,
                            matchedLocalStations,
                            scResults,
                            artistSearchResults,
                        )
                    },
                    onSearchToggle = {
                        haptics.lightClick()
                        headerSearchExpanded.value = !headerSearchExpanded.value
                        if (!headerSearchExpanded.value) {
                            // Closing the search bar also wipes any active query/results.
                            headerSearch.value = ""
                            // Same reset as the blank-text path, with the query also set to empty;
                            // the busy flags are again left unchanged.
                            scResults.value = emptyList()
                            artistSearchResults.value = emptyList()
                            scError.value = null
                        }
                    },
                    onShazamClick = {
                        haptics.lightClick()
                        onOpenShazam()
                    },
                    onLibraryClick = {
                        haptics.lightClick()
                        onOpenLibrary()
                    },
                    onAccountClick = {
                        haptics.lightClick()
                        onOpenAccount()
                    },
                )
            }
        }
    }
}
