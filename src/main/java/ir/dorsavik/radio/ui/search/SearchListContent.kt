/*
 * Bundles the search list's data, shared states and navigation callbacks into one object that can
 * serve as a LazyListScope content lambda. searchListItems builds the items; this class only
 * carries its arguments. Writes through the MutableState fields reach the caller's state. The
 * plain lists, currentStation and isPlaying are fixed when the object is built, so showing new
 * values of those needs a new instance.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.theme.DynamicColors

/**
 * Implementing the function type lets an instance be passed wherever such a lambda is expected.
 */
class SearchListContent(
    private val artists: List<ArtistItem>,
    private val colors: DynamicColors,
    private val haptics: AppHaptics,
    private val genresList: MutableState<List<GenreCategory>>,
    private val query: MutableState<String>,
    private val isSearching: MutableState<Boolean>,
    private val apiGenrePlaylists: MutableState<List<Station>>,
    private val isGenrePlaylistsLoading: MutableState<Boolean>,
    private val selectedGenre: MutableState<GenreCategory?>,
    private val stations: List<Station>,
    private val matchedStations: List<Station>,
    private val localTrackResults: List<Station>,
    private val scResults: MutableState<List<Station>>,
    private val currentStation: Station?,
    private val isPlaying: Boolean,
    private val onOpenStationPlaylist: (Station) -> Unit,
    private val onOpenArtist: (String) -> Unit,
    private val onOpenPlayer: () -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * Forwards every captured value, plus the receiving scope, to searchListItems on each call.
     */
    override fun invoke(scope: LazyListScope) = searchListItems(artists, colors, haptics, genresList, query, isSearching, apiGenrePlaylists, isGenrePlaylistsLoading, selectedGenre, stations, matchedStations, localTrackResults, scResults, currentStation, isPlaying, onOpenStationPlaylist, onOpenArtist, onOpenPlayer, scope)
}
