package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.theme.DynamicColors

/**
 * Bundles the search screen's data, state holders and callbacks into one function object taking a
 * LazyListScope, so it can be handed over wherever list content is expected.
 */
class SearchListContent(
    private val genres: List<GenreCategory>,
    private val genrePlaylists: List<Station>,
    private val artists: List<ArtistItem>,
    private val colors: DynamicColors,
    private val haptics: AppHaptics,
    private val genresList: MutableState<List<GenreCategory>>,
    private val query: MutableState<String>,
    private val isSearching: MutableState<Boolean>,
    private val apiArtists: MutableState<List<ArtistItem>>,
    private val apiGenrePlaylists: MutableState<List<Station>>,
    private val isGenrePlaylistsLoading: MutableState<Boolean>,
    private val onGenreClick: (GenreCategory) -> Unit,
    private val onBack: () -> Unit,
    private val isLoading: State<Boolean>,
    private val onArtistClick: (ArtistItem) -> Unit,
    private val selectedArtist: MutableState<ArtistItem?>,
    private val visibleGenres: State<List<GenreCategory>>,
    private val visibleArtists: State<List<ArtistItem>>
) : (LazyListScope) -> Any? {
    /**
     * Forwards every captured value, plus the receiving scope, to searchScreenLambda on each call.
     */
    override fun invoke(scope: LazyListScope) = searchScreenLambda(genres, genrePlaylists, artists, colors, haptics, genresList, query, isSearching, apiArtists, apiGenrePlaylists, isGenrePlaylistsLoading, onGenreClick, onBack, isLoading, onArtistClick, selectedArtist, visibleGenres, visibleArtists, scope)
}
