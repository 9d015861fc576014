package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ir.dorsavik.radio.data.ArtistStore
import ir.dorsavik.radio.data.StationStore
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.rememberAppHaptics
import ir.dorsavik.radio.ui.theme.Background
import ir.dorsavik.radio.ui.theme.LocalDynamicColors

/**
 * Home tab: the header search, the shelves and the category grid, in a pull-to-refresh box that
 * reloads StationStore. The stores and the player hold the state; the header search lives here.
 */
@Composable
fun HomeScreen(
    onOpenLibrary: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenShazam: () -> Unit,
    onOpenStation: (Station) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenFullPlayer: () -> Unit,
    contentPadding: PaddingValues,
) {
    val stationsState = StationStore.stations.collectAsStateWithLifecycle()
    val isLoadingState = StationStore.isLoading.collectAsStateWithLifecycle()
    val errorState = StationStore.error.collectAsStateWithLifecycle()
    val categoryState = StationStore.category.collectAsStateWithLifecycle()
    val artistsListState = ArtistStore.artists.collectAsStateWithLifecycle()
    val currentStationState = RadioPlayer.currentStation.collectAsStateWithLifecycle()
    val playingState = RadioPlayer.isPlaying.collectAsStateWithLifecycle()
    val bufferingState = RadioPlayer.isBuffering.collectAsStateWithLifecycle()

    val headerSearchState = remember { mutableStateOf("") }
    val headerSearchExpandedState = remember { mutableStateOf(false) }
    val scResultsState = remember { mutableStateOf<List<Station>>(emptyList()) }
    val artistSearchResultsState = remember { mutableStateOf<List<ArtistItem>>(emptyList()) }
    val scErrorState = remember { mutableStateOf<String?>(null) }
    val scBusyState = remember { mutableStateOf(false) }
    val artistBusyState = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        ArtistStore.init()
        StationStore.load()
    }

    val stations = stationsState.value
    val category = categoryState.value
    val visible = remember(stations, category) { stations.filter { StationStore.matches(category, it) } }

    // Local matches need two characters, as in the search tab; online results are added to them.
    val query = headerSearchState.value.trim().lowercase()
    val matchedLocalStations = remember(query, stations) {
        if (query.length < 2) emptyList()
        else stations.filter { station ->
            listOfNotNull(station.displayName, station.genre, station.displayTrackTitle, station.displayArtist)
                .any { it.lowercase().contains(query) }
        }
    }
    val allMatchedArtists = remember(query, artistsListState.value, artistSearchResultsState.value) {
        val local = if (query.length < 2) emptyList() else artistsListState.value.filter { artist ->
            listOfNotNull(artist.name, artist.faName, artist.bestName).any { it.lowercase().contains(query) }
        }
        (local + artistSearchResultsState.value).distinctBy { it.id }
    }
    val allMatchedTracks = remember(matchedLocalStations, scResultsState.value) { matchedLocalStations + scResultsState.value }

    val content = HomeScreenContent(
        contentPadding = contentPadding,
        stationsState = stationsState,
        scope = rememberCoroutineScope(),
        allMatchedArtists = allMatchedArtists,
        matchedLocalStations = matchedLocalStations,
        haptics = rememberAppHaptics(),
        onOpenShazam = onOpenShazam,
        onOpenLibrary = onOpenLibrary,
        onOpenAccount = onOpenAccount,
        allMatchedTracks = allMatchedTracks,
        dynamicColors = LocalDynamicColors.current,
        onOpenArtist = onOpenArtist,
        onOpenPlayer = onOpenFullPlayer,
        errorState = errorState,
        isLoadingState = isLoadingState,
        isAllCategory = category == StationStore.allCategory,
        quickAccessStations = remember(stations) { stations.take(6) },
        currentStationState = currentStationState,
        playingState = playingState,
        bufferingState = bufferingState,
        onOpenStationPlaylist = onOpenStation,
        hotStations = remember(stations) { stations.filter { !it.isOnDemand } },
        calmStations = remember(stations) {
            stations.withAnyWord("calm", "chill", "relax", "piano", "lofi", "lo-fi", "instrumental", "traditional", "sonnati", "سنتی", "بی‌کلام")
        },
        partyStations = remember(stations) { stations.withAnyWord("party", "dance", "club", "remix", "house", "edm", "workout", "شاد", "رقص") },
        rapStations = remember(stations) { stations.withAnyWord("rap", "hiphop", "hip-hop", "street", "رپ", "هیپ") },
        nostalgiaStations = remember(stations) { stations.withAnyWord("nostalgia", "golden", "retro", "oldies", "نوستالژی", "قدیمی") },
        playlistStations = remember(stations) { stations.filter { it.isOnDemand } },
        categoryState = categoryState,
        artistsListState = artistsListState,
        visible = visible,
        headerSearchState = headerSearchState,
        headerSearchExpandedState = headerSearchExpandedState,
        scResultsState = scResultsState,
        artistSearchResultsState = artistSearchResultsState,
        scErrorState = scErrorState,
        scBusyState = scBusyState,
        artistBusyState = artistBusyState,
    )
    PullToRefreshBox(
        isRefreshing = isLoadingState.value,
        onRefresh = { StationStore.load(force = true) },
        modifier = Modifier.fillMaxSize().background(Background),
    ) { content(this) }
}

/** The stations whose genre, category or names contain one of [words], case aside. */
private fun List<Station>.withAnyWord(vararg words: String): List<Station> = filter { station ->
    listOfNotNull(station.genre, station.category, station.displayGenre, station.displayName)
        .any { field -> words.any { field.lowercase().contains(it) } }
}
