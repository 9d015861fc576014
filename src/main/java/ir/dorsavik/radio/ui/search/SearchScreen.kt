/*
 * Builds the radio app's search screen in Compose. SearchScreen collects stations, artists and
 * player state from the stores. It keeps the query, the chosen genre and the online results in
 * remembered MutableState. From these it derives local artist, station and track matches. It runs
 * the online search and genre playlist loads as coroutines, and a new query or genre cancels the
 * previous one. searchListItems then builds one of three list modes from that state: genre detail,
 * discover home or search results. PlaylistCard draws a single square playlist tile.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dev.chrisbanes.haze.hazeSource

import ir.dorsavik.radio.data.ArtistStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.StationStore
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.common.rememberAppHaptics
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.LocalHazeState
import ir.dorsavik.radio.ui.theme.Background

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Owns all search state and passes the state holders themselves, not just their values, down to
 * the list. This lets child items write the query and genre back. Only the bottom edge of
 * contentPadding is used.
 */
@Composable
fun SearchScreen(
    onOpenStation: (Station) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenFullPlayer: () -> Unit,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    val colors = LocalDynamicColors.current
    val hazeState = LocalHazeState.current
    val haptics = rememberAppHaptics()
    // Jobs launched on this composition-bound scope are not tied to a single LaunchedEffect run.
    // They live until they are cancelled explicitly through searchJob or genreJob, or until the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // A new emission from any of these flows recomposes the screen, and the remember blocks keyed
    // on stations or artists then recompute their matches.
    val stations by StationStore.stations.collectAsStateWithLifecycle()
    val artists by ArtistStore.artists.collectAsStateWithLifecycle()
    val currentStation by RadioPlayer.currentStation.collectAsStateWithLifecycle()
    val isPlaying by RadioPlayer.isPlaying.collectAsStateWithLifecycle()

    // Kept as MutableState objects rather than delegated vars because searchListItems and its
    // children read and assign .value on them directly.
    val query = remember { mutableStateOf("") }
    val selectedGenre = remember { mutableStateOf<GenreCategory?>(null) }
    val scResults = remember { mutableStateOf<List<Station>>(emptyList()) }
    val apiArtists = remember { mutableStateOf<List<ArtistItem>>(emptyList()) }
    val isSearchingOnline = remember { mutableStateOf(false) }
    // Holds the in-flight online search so the next query change can cancel it before starting
    // another.
    var searchJob by remember { mutableStateOf<Job?>(null) }

    // Genre discovery cards
    val genresList = remember {
        // Each GenreCategory gets an id, a Persian label, an English label and two colours. This
        // list stays on screen until loadGenres replaces the state's value.
        mutableStateOf(
            listOf(
                GenreCategory("pop", "پاپ", "Pop", listOf(Color(0xFFE91E63), Color(0xFFFF4081))),
                GenreCategory("rap", "رپ و هیپ\u200cهاپ", "Rap & Hip-Hop", listOf(Color(0xFF673AB7), Color(0xFF9C27B0))),
                GenreCategory("party", "پارتی و شاد", "Party & Dance", listOf(Color(0xFFFF9800), Color(0xFFFF5722))),
                GenreCategory("workout", "باشگاهی و فیتنس", "Workout & Gym", listOf(Color(0xFF009688), Color(0xFF4CAF50))),
                GenreCategory("chill", "آرامش و بی\u200cکلام", "Chill & Instrumental", listOf(Color(0xFF2196F3), Color(0xFF03A9F4))),
                GenreCategory("nostalgia", "نوستالژی و قدیمی", "Nostalgia & Classics", listOf(Color(0xFF795548), Color(0xFFA1887F))),
                GenreCategory("car", "سیستمی و ماشین", "Car & Bass", listOf(Color(0xFFF44336), Color(0xFFD32F2F))),
                GenreCategory("electronic", "دیپ هاوس و EDM", "Deep House & EDM", listOf(Color(0xFF3F51B5), Color(0xFF5C6BC0))),
                GenreCategory("traditional", "سنتی و اصیل", "Traditional Folk", listOf(Color(0xFF8D6E63), Color(0xFFBCAAA4))),
                GenreCategory("rock", "راک و متال", "Rock & Metal", listOf(Color(0xFF37474F), Color(0xFF546E7A))),
            )
        )
    }

    // Playlists for the selected genre
    val apiGenrePlaylists = remember { mutableStateOf<List<Station>>(emptyList()) }
    // Set to true just before a genre load starts. loadGenrePlaylists is handed this holder, so
    // clearing it is left to that call.
    val isGenrePlaylistsLoading = remember { mutableStateOf(false) }
    var genreJob by remember { mutableStateOf<Job?>(null) }

    // Keyed on Unit, so it runs once each time the screen enters composition. The init and load
    // calls finish in order before the IO child starts, and that child is cancelled along with the
    // effect.
    LaunchedEffect(Unit) {
        ArtistStore.init()
        StationStore.load()
        // Load genres in IO
        launch(Dispatchers.IO) {
            // Genre loading runs off the main thread and replaces genresList's value.
            // Until then the built-in list above is shown.
            loadGenres(genresList)
        }
    }

    // Handle selected genre changes
    LaunchedEffect(selectedGenre.value) {
        // Cancels the previous genre's load first, so its coroutine stops writing into
        // apiGenrePlaylists once cancellation reaches it.
        genreJob?.cancel()
        selectedGenre.value?.let { genre ->
            isGenrePlaylistsLoading.value = true
            // Cleared before the new load so the previous genre's playlists are not shown under
            // the new genre while it loads.
            apiGenrePlaylists.value = emptyList()
            // Launched on the screen scope rather than the effect's scope, so the job is kept in
            // genreJob and cancelled by hand on the next genre change.
            genreJob = scope.launch(Dispatchers.IO) {
                loadGenrePlaylists(genre, apiGenrePlaylists, isGenrePlaylistsLoading)
            }
        } ?: run {
            // A null genre, meaning the selection was cleared, drops any playlists and any loading
            // flag.
            apiGenrePlaylists.value = emptyList()
            isGenrePlaylistsLoading.value = false
        }
    }

    // Local Artist matches
    val normalizedQuery = query.value.trim().lowercase()
    
    // Queries shorter than two characters after trimming give no matches. Otherwise name, faName
    // and bestName are each checked as case-insensitive substrings. For example, " Ab " becomes
    // "ab" and matches a name containing "AB".
    val matchedArtists = remember(normalizedQuery, artists) {
        if (normalizedQuery.length < 2) emptyList()
        else artists.filter { item ->
            item.name.lowercase().contains(normalizedQuery) ||
            item.faName?.lowercase()?.contains(normalizedQuery) == true ||
            item.bestName.lowercase().contains(normalizedQuery)
        }
    }

    // Local and online artists, de-duplicated by id
    val combinedArtistResults = remember(matchedArtists, apiArtists.value) {
        // Set.add returns false for an id already seen, so the first occurrence wins. Local
        // matches are therefore kept ahead of online duplicates. For example, local [a1, a2] plus
        // online [a2, a3] gives [a1, a2, a3].
        val seen = mutableSetOf<String>()
        val results = mutableListOf<ArtistItem>()
        
        // Local matches first
        for (item in matchedArtists) {
            if (seen.add(item.id)) {
                results.add(item)
            }
        }
        // Then online results
        for (item in apiArtists.value) {
            if (seen.add(item.id)) {
                results.add(item)
            }
        }
        results
    }

    // Local matches for radio stations
    val matchedStations = remember(normalizedQuery, stations) {
        // A station matches if the query appears in its display name, genre, current track title
        // or display artist, all lowercased.
        if (normalizedQuery.length < 2) emptyList()
        else stations.filter { station ->
            station.displayName.lowercase().contains(normalizedQuery) ||
            station.genre.lowercase().contains(normalizedQuery) ||
            station.displayTrackTitle.lowercase().contains(normalizedQuery) ||
            station.displayArtist?.lowercase()?.contains(normalizedQuery) == true
        }
    }

    // Local matches for tracks (searching individual songs inside playlists)
    val localTrackResults = remember(normalizedQuery, stations) {
        // Turns each matching track into its own Station via Station.make. Each one carries the
        // source station's whole track list and the index of the matching track.
        if (normalizedQuery.length < 2) emptyList()
        else {
            val list = mutableListOf<Station>()
            val seen = mutableSetOf<String>()
            for (station in stations) {
                station.tracks?.forEachIndexed { trackIndex, track ->
                    val titleMatch = track.title?.lowercase()?.contains(normalizedQuery) == true
                    val artistMatch = track.artist?.lowercase()?.contains(normalizedQuery) == true
                    if (titleMatch || artistMatch) {
                        // Results are de-duplicated by genre plus track index. Stations that share
                        // a genre value also share keys, so only the first such station's track at
                        // a given index is kept.
                        val key = "${station.genre}_$trackIndex"
                        if (key !in seen) {
                            seen.add(key)
                            // serverName is "title - artist" with spaces and dashes trimmed from
                            // both ends. Title "Rain" with no artist gives "Rain - ", which
                            // becomes "Rain". No title with artist "X" gives "X", and neither
                            // gives an empty string.
                            list.add(
                                Station.make(
                                    genre = station.genre,
                                    title = track.title ?: station.displayTrackTitle,
                                    serverName = "${track.title ?: ""} - ${track.artist ?: ""}".trim(' ', '-'),
                                    artworkUrl = track.artworkUrl ?: station.currentTrackArtwork,
                                    trackIndex = trackIndex,
                                    tracks = station.tracks
                                )
                            )
                        }
                    }
                }
            }
            list
        }
    }

    // Online search whenever the query changes
    LaunchedEffect(query.value) {
        // Cancels any running online search before deciding what to do with the new query. The
        // query is trimmed but not lowercased here, unlike the local matching.
        searchJob?.cancel()
        val q = query.value.trim()
        if (q.length >= 2) {
            // The task is given the state holders and is run inside this job, so cancelling
            // searchJob on the next keystroke stops it at its next suspension point.
            searchJob = scope.launch {
                SearchDebounceTask(
                    isSearchingOnline = isSearchingOnline,
                    q = q,
                    apiArtists = apiArtists,
                    scResults = scResults
                ).run()
            }
        } else {
            // A query under two characters clears online results and the searching flag, so
            // results from an earlier, longer query do not linger.
            scResults.value = emptyList()
            apiArtists.value = emptyList()
            isSearchingOnline.value = false
        }
    }

    // hazeSource is applied only when a HazeState is provided. Top padding is a fixed 16dp, and
    // bottom padding is the caller's bottom inset plus 20dp.
    Box(modifier = modifier.fillMaxSize().background(Background)) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .then(if (hazeState != null) Modifier.hazeSource(hazeState) else Modifier),
            contentPadding = PaddingValues(top = 16.dp, bottom = contentPadding.calculateBottomPadding() + 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = SearchListContent(
                combinedArtistResults, colors, haptics, genresList, query, isSearchingOnline, apiGenrePlaylists,
                isGenrePlaylistsLoading, selectedGenre, stations, matchedStations, localTrackResults, scResults,
                currentStation, isPlaying, onOpenStation, onOpenArtist, onOpenFullPlayer,
            ),
        )
    }
}

/**
 * SearchScreen's list, which SearchListContent hands to the LazyColumn: the header and genre chips,
 * then the genre's playlists, the discover home or the search results.
 */
internal fun searchListItems(
    combinedArtistResults: List<ArtistItem>,
    colors: DynamicColors,
    haptics: AppHaptics,
    genresList: MutableState<List<GenreCategory>>,
    query: MutableState<String>,
    isSearchingOnline: MutableState<Boolean>,
    apiGenrePlaylists: MutableState<List<Station>>,
    isGenrePlaylistsLoading: MutableState<Boolean>,
    selectedGenre: MutableState<GenreCategory?>,
    stations: List<Station>,
    matchedStations: List<Station>,
    localTrackResults: List<Station>,
    scResults: MutableState<List<Station>>,
    currentStation: Station?,
    isPlaying: Boolean,
    onOpenStationPlaylist: (Station) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenPlayer: () -> Unit,
    scope: LazyListScope,
): Unit = with(scope) {
    // Header with Title and Search Box
    item {
        // The header is always the first item. Its callbacks assign straight into the query and
        // selectedGenre holders, which re-runs the effects in SearchScreen.
        searchHeader(
            colors = colors,
            haptics = haptics,
            query = query.value,
            onQueryChange = { query.value = it },
            selectedGenre = selectedGenre.value,
            onGenreSelected = { selectedGenre.value = it },
            isSearchingOnline = isSearchingOnline.value
        )
    }

    // Horizontal Genre Category Chips
    if (query.value.isBlank()) {
        // Genre chips appear only while the query is blank, so typing anything hides them along
        // with the genre or discover sections below.
        item {
            SearchGenreRowContent(
                dynamic = colors,
                haptics = haptics,
                selectedGenre = selectedGenre,
                genresList = genresList
            )
        }
    }

    // Dynamic Genre Detail Mode (from API)
    if (selectedGenre.value != null && query.value.isBlank()) {
        // selectedGenre.value cannot be smart-cast, so it is read once into a local for
        // the item lambdas.
        val genre = selectedGenre.value!!
        // Genre Hero
        item {
            // The genre detail items appear only while a genre is chosen and the query is blank. A
            // non-blank query always switches to search results, even with a genre still selected.
            SearchGenrePlaylistsItem(
                haptics = haptics,
                selectedGenre = selectedGenre,
                category = genre,
                dynamic = colors,
                isGenrePlaylistsLoading = isGenrePlaylistsLoading,
                apiGenrePlaylists = apiGenrePlaylists
            )
        }

        // Genre Playlists (two-column grid)
        if (isGenrePlaylistsLoading.value) {
            // Loading is checked before emptiness because the playlist list is cleared when a load
            // starts. An empty list during loading therefore shows the loading item, not the "not
            // found" text.
            item { genreLoading(colors) }
        } else if (apiGenrePlaylists.value.isEmpty()) {
            item {
                Text(
                    text = if (LanguageStore.isEnglish) "No playlists found" else "پلی\u200cلیستی یافت نشد",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
            }
        } else {
            // Playlists are laid out two per row, one lazy item per row. For example, 5 playlists
            // chunk into [2, 2, 1], giving 3 rows with a single card in the last.
            // SearchScreenPlaylistItem returns a function that is applied to the item scope and
            // the row index.
            items(apiGenrePlaylists.value.chunked(2).size) { idx ->
                SearchScreenPlaylistItem(
                    items = apiGenrePlaylists.value.chunked(2),
                    haptics = haptics,
                    onOpenStationPlaylist = onOpenStationPlaylist,
                    onOpenPlayer = onOpenPlayer
                )(this, idx)
            }
        }
    } else if (query.value.isBlank()) {
        // Discover Home Mode (when no genre is selected and search is empty)
        
        // Popular Categories Grid
        item {
            // Receives the current genre list value, so cards update when loadGenres replaces the
            // list. Tapping a card sets selectedGenre.
            genreCards(
                genres = genresList.value,
                haptics = haptics,
                onGenreSelected = { selectedGenre.value = it }
            )
        }

        // First twelve stations as a two-column grid
        val recentStations = stations.take(12)
        // Takes the first twelve stations in store order, which makes up to 6 rows of two. The
        // heading and rows are skipped when there are no stations.
        if (recentStations.isNotEmpty()) {
            item {
                Text(
                    text = if (LanguageStore.isEnglish) "Playlists" else "پلی\u200cلیست\u200cها",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
            }
            items(recentStations.chunked(2).size) { idx ->
                SearchScreenPlaylistItem(
                    items = recentStations.chunked(2),
                    haptics = haptics,
                    onOpenStationPlaylist = onOpenStationPlaylist,
                    onOpenPlayer = onOpenPlayer
                )(this, idx)
            }
        }
    } else {
        // Search Results Mode

        // Playlists matching query
        if (matchedStations.isNotEmpty()) {
            // The heading appears only when at least one station matches.
            item { searchResultsHeader(colors) }
            // Matching stations are capped at 6, which is at most 3 rows of two.
            items(matchedStations.take(6).chunked(2).size) { idx ->
                SearchScreenPlaylistItem(
                    items = matchedStations.take(6).chunked(2),
                    haptics = haptics,
                    onOpenStationPlaylist = onOpenStationPlaylist,
                    onOpenPlayer = onOpenPlayer
                )(this, idx)
            }
        }

        // Matched artists
        if (combinedArtistResults.isNotEmpty()) {
            // ArtistsRowItem returns a function that is invoked with this item scope. All combined
            // artist results, local and online, are passed to it.
            item {
                ArtistsRowItem(
                    dynamic = colors,
                    allArtists = combinedArtistResults,
                    haptics = haptics,
                    onOpenArtist = onOpenArtist
                )(this)
            }
        }

        // Songs matching query (local tracks and online results)
        val allTracks = localTrackResults + scResults.value
        // Local track matches come before online results. The "no results" text appears only when
        // there are no tracks, no artists, no stations and no online search in progress. While a
        // search runs with nothing found yet, only the header shows.
        if (allTracks.isNotEmpty()) {
            item {
                Text(
                    text = if (LanguageStore.isEnglish) "Songs" else "آهنگ\u200cها",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
            }
            // Each row gets the whole combined list plus its own index, along with the current
            // station and play state.
            items(allTracks.size) { index ->
                trackRow(
                    tracks = allTracks,
                    index = index,
                    colors = colors,
                    haptics = haptics,
                    onOpenPlayer = onOpenPlayer,
                    currentStation = currentStation,
                    isPlaying = isPlaying
                )
            }
        } else if (!isSearchingOnline.value && combinedArtistResults.isEmpty() && matchedStations.isEmpty()) {
            // Empty search result placeholder
            item {
                Text(
                    text = if (LanguageStore.isEnglish) "No results found" else "نتیجه\u200cای یافت نشد",
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
            }
        }
    }
}

/**
 * Square artwork card with a name and a track-count line. Tapping the card calls onCoverClick, and
 * the round button calls onPlayClick.
 */
@Composable
fun PlaylistCard(
    station: Station,
    onCoverClick: () -> Unit,
    onPlayClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalDynamicColors.current
    // Prefers the explicit trackCount and falls back to the size of tracks. A count of 0 or null
    // shows the curated label instead: 12 gives "12 tracks", while 0 gives "Curated Playlist".
    val trackCount = station.trackCount ?: station.tracks?.size
    val subtitle = if (trackCount != null && trackCount > 0) {
        if (LanguageStore.isEnglish) "$trackCount tracks" else "$trackCount آهنگ"
    } else {
        if (LanguageStore.isEnglish) "Curated Playlist" else "پلی\u200cلیست اختصاصی"
    }
    // The clip comes before the background, border and clickable, so the ripple and the tap area
    // follow the rounded 16dp shape. The 10dp inner padding lies inside the clickable area.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(
                Color.White.copy(alpha = 0.055f),
                RoundedCornerShape(16.dp)
            )
            .border(
                1.dp,
                Brush.verticalGradient(
                    listOf(Color.White.copy(alpha = 0.18f), Color.White.copy(alpha = 0.04f))
                ),
                RoundedCornerShape(16.dp)
            )
            .clickable(onClick = onCoverClick)
            .padding(10.dp)
    ) {
        Column {
            // aspectRatio(1f) makes the artwork square at the card's full width.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(12.dp))
            ) {
                // The artwork is drawn first so the play overlay sits on top of it. The overlay
                // has its own clickable, so taps inside its 36dp circle call onPlayClick rather
                // than the card's onCoverClick.
                ArtworkImage(
                    url = station.currentTrackArtwork,
                    modifier = Modifier.fillMaxSize(),
                    cornerRadius = 12.dp
                )
                // Play overlay
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(6.dp)
                        .size(36.dp)
                        .shadow(8.dp, CircleShape)
                        .clip(CircleShape)
                        .background(colors.accent.copy(alpha = 0.9f))
                        .clickable(onClick = onPlayClick),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon has no content description. The only click handler on the play
                    // overlay is its Box.
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.White
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            // Names are limited to one line and end in an ellipsis, which keeps cards in the same
            // row the same height.
            Text(
                text = station.displayName,
                color = Color.White,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = subtitle,
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
