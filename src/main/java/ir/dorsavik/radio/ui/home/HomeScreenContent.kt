/*
 * Builds the home screen's scrolling list inside a pull-to-refresh box from states, station and
 * artist lists, and callbacks that the caller supplies. invoke computes list padding, remembers a
 * LazyListScope block and passes it to a full-size LazyColumn. Items are added in this order: the
 * search header, an optional matches card, category chips, an error item, loading skeletons,
 * quick-access and genre sections, then either two-column artist rows, two-column station rows or
 * an empty state. The header and matches card receive the same MutableState holders for the query,
 * results, busy flags and search error, so a change made by one is seen by the other.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.dorsavik.radio.data.StationStore
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.theme.DynamicColors

import kotlinx.coroutines.CoroutineScope

/**
 * Content of the home screen's pull-to-refresh box: the search header,
 * inline search results, station sections and the category grid.
 */
internal class HomeScreenContent(
    private val contentPadding: PaddingValues,
    private val stationsState: State<List<Station>>,
    private val scope: CoroutineScope,
    private val allMatchedArtists: List<ArtistItem>,
    private val matchedLocalStations: List<Station>,
    private val haptics: AppHaptics,
    private val onOpenShazam: () -> Unit,
    private val onOpenLibrary: () -> Unit,
    private val onOpenAccount: () -> Unit,
    private val allMatchedTracks: List<Station>,
    private val dynamicColors: DynamicColors,
    private val onOpenArtist: (String) -> Unit,
    private val onOpenPlayer: () -> Unit,
    private val errorState: State<String?>,
    private val isLoadingState: State<Boolean>,
    private val isAllCategory: Boolean,
    private val quickAccessStations: List<Station>,
    private val currentStationState: State<Station?>,
    private val playingState: State<Boolean>,
    private val bufferingState: State<Boolean>,
    private val onOpenStationPlaylist: (Station) -> Unit,
    private val hotStations: List<Station>,
    private val calmStations: List<Station>,
    private val partyStations: List<Station>,
    private val rapStations: List<Station>,
    private val nostalgiaStations: List<Station>,
    private val playlistStations: List<Station>,
    private val categoryState: State<StationStore.Category>,
    private val artistsListState: State<List<ArtistItem>>,
    private val visible: List<Station>,
    private val headerSearchState: MutableState<String>,
    private val headerSearchExpandedState: MutableState<Boolean>,
    private val scResultsState: MutableState<List<Station>>,
    private val artistSearchResultsState: MutableState<List<ArtistItem>>,
    private val scErrorState: MutableState<String?>,
    private val scBusyState: MutableState<Boolean>,
    private val artistBusyState: MutableState<Boolean>,
) {

    // Declared as an operator so the caller can run an instance like a function with its BoxScope;
    // the list is placed inside that box.
    @Composable
    operator fun invoke(receiver: BoxScope) {
        // Only the top and bottom are set, so start and end stay at zero; for example, a bottom
        // inset of 56dp becomes 84dp, while the top is always 8dp whatever contentPadding holds.
        val contentPaddingValues = PaddingValues(
            top = 8.dp,
            bottom = contentPadding.calculateBottomPadding() + 28.dp,
        )
        // The keys include State holders rather than their values, so the block is not rebuilt
        // when a state's value changes; it reads each .value when LazyColumn runs it.
        val content = remember(
            stationsState, scope, allMatchedArtists,
            matchedLocalStations, haptics,
            onOpenShazam, onOpenLibrary, onOpenAccount,
            allMatchedTracks, dynamicColors, onOpenArtist,
            onOpenPlayer, errorState, isLoadingState, isAllCategory,
            quickAccessStations, currentStationState, playingState, bufferingState, onOpenStationPlaylist,
            hotStations, calmStations, partyStations, rapStations, nostalgiaStations, playlistStations,
            categoryState, artistsListState, visible,
        ) {
            // Typed as a LazyListScope extension so that remember stores exactly the content
            // lambda that LazyColumn accepts.
            val block: LazyListScope.() -> Unit = {
        item {
            // Builds the header object and then invokes it with the item's LazyItemScope.
            HomeScreenHeaderItem(
                scope = scope,
                allMatchedArtists = allMatchedArtists,
                matchedLocalStations = matchedLocalStations,
                haptics = haptics,
                onOpenShazam = onOpenShazam,
                onOpenLibrary = onOpenLibrary,
                onOpenAccount = onOpenAccount,
                stations = stationsState,
                headerSearch = headerSearchState,
                headerSearchExpanded = headerSearchExpandedState,
                scResults = scResultsState,
                artistSearchResults = artistSearchResultsState,
                scError = scErrorState,
                scBusy = scBusyState,
                artistBusy = artistBusyState,
            )(this)
        }
        // Inline search results, shown below the header while the
        // search is expanded and there is a query, a result, a
        // running search or an error to show.
        if (headerSearchExpandedState.value && (headerSearchState.value.isNotBlank() ||
                allMatchedTracks.isNotEmpty() ||
                allMatchedArtists.isNotEmpty() ||
                scBusyState.value ||
                artistBusyState.value ||
                scErrorState.value != null)
        ) {
            // The card is added only while the search is expanded and at least one condition
            // holds: a non-blank query, any matched track or artist, either busy flag, or a search
            // error.
            item {
                // Receives the busy, error and query holders themselves, not their current values.
                HomeScreenMatchesCard(
                    allMatchedArtists = allMatchedArtists,
                    onOpenArtist = onOpenArtist,
                    allMatchedTracks = allMatchedTracks,
                    dynamic = dynamicColors,
                    scBusy = scBusyState,
                    artistBusy = artistBusyState,
                    onOpenPlayer = onOpenPlayer,
                    headerSearch = headerSearchState,
                    scError = scErrorState,
                )
            }
        }

        item(content = HomeScreenComposables.categoryChipsItem)

        // ── Station directory ────────────────────────────────────────
        if (errorState.value != null) {
            // Passes the State holder, so the item reads the message itself.
            item { HomeScreenErrorItem(error = errorState) }
        }

        if (stationsState.value.isEmpty() && isLoadingState.value) {
            // Two placeholder rows appear only while no stations are loaded and a load is running;
            // they disappear once either condition stops holding.
            items(2, itemContent = HomeScreenComposables.skeletonItem)
        }

        if (isAllCategory && quickAccessStations.isNotEmpty()) {
            // Shown only under the "All" category and only when there is at least one quick-access
            // station.
            item { HomeScreenQuickAccessItem(quickAccessStations, onOpenStationPlaylist, currentStationState, playingState, bufferingState) }
        }

        // Genre-based playlist sections (only when "All" is selected)
        if (isAllCategory && stationsState.value.isNotEmpty()) {
            // Each genre section is added only if its list is non-empty, always in the fixed order
            // hot, calm, party, rap, nostalgia, playlist.
            if (hotStations.isNotEmpty()) item { HotStationsItem(hotStations, onOpenStationPlaylist, currentStationState, playingState, bufferingState) }
            if (calmStations.isNotEmpty()) item { CalmStationsItem(calmStations, onOpenStationPlaylist, currentStationState, playingState, bufferingState) }
            if (partyStations.isNotEmpty()) item { PartyStationsItem(partyStations, onOpenStationPlaylist, currentStationState, playingState, bufferingState) }
            if (rapStations.isNotEmpty()) item { RapStationsItem(rapStations, onOpenStationPlaylist, currentStationState, playingState, bufferingState) }
            if (nostalgiaStations.isNotEmpty()) item { NostalgiaStationsItem(nostalgiaStations, onOpenStationPlaylist, currentStationState, playingState, bufferingState) }
            if (playlistStations.isNotEmpty()) item { PlaylistStations(playlistStations, onOpenStationPlaylist, currentStationState, playingState, bufferingState) }
        }

        if (categoryState.value == StationStore.artistsCategory) {
            item { ArtistsHeader(artistsListState) }
            // Groups the artists in pairs for two columns; for example, 5 artists give 3 rows of
            // sizes 2, 2 and 1.
            val artistRows = artistsListState.value.chunked(2)
            // chunked never yields an empty row, so first() always has an artist to take the key
            // from.
            items(artistRows.size, key = { artistRows[it].first().id }) { i ->
                ArtistChunkRow(artistRows, i, onOpenArtist)
            }
        }
        if (visible.isNotEmpty() && categoryState.value != StationStore.artistsCategory) {
            // Added only outside the artists category and only when there is at least one visible
            // station.
            item { CategoryHeader(isAllCategory, visible, categoryState) }
            // Pairs the stations the same way as the artists, with a last row of one when the
            // count is odd.
            val rows = visible.chunked(2)
            // Each row's key comes from the genre of its first station.
            items(rows.size, key = { rows[it].first().genre }) { i ->
                with(StationRowItem(rows, currentStationState, onOpenStationPlaylist, playingState, bufferingState)) { invoke(i) }
            }
        } else if (categoryState.value != StationStore.artistsCategory && stationsState.value.isNotEmpty() && !isLoadingState.value) {
            // This branch runs when visible is empty, as long as stations have loaded and no load
            // is running; the artists category shows its own rows instead.
            item { EmptyState(dynamicColors) }
        }
            }
            // The lambda's last expression, so remember stores and returns block itself.
            block
        }
        // Places 18dp between items; the padding adds space only above the first item and below
        // the last.
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = contentPaddingValues, verticalArrangement = Arrangement.spacedBy(18.dp), content = content)
    }
}
