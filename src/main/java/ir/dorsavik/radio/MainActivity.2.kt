package ir.dorsavik.radio

import android.os.Build
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import dev.chrisbanes.haze.HazeState
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.StationStore
import ir.dorsavik.radio.data.models.MultiArtistData
import ir.dorsavik.radio.data.models.PlaylistDetail
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.shazam.ShazamBottomSheet
import ir.dorsavik.radio.ui.artist.ArtistDetailScreen
import ir.dorsavik.radio.ui.artist.MultiArtistPickerSheet
import ir.dorsavik.radio.ui.auth.AccountSheet
import ir.dorsavik.radio.ui.auth.LoginSheet
import ir.dorsavik.radio.ui.common.rememberAppHaptics
import ir.dorsavik.radio.ui.equalizer.EqualizerSheet
import ir.dorsavik.radio.ui.history.HistorySheet
import ir.dorsavik.radio.ui.lyrics.LyricsSheet
import ir.dorsavik.radio.ui.player.FullPlayerScreen
import ir.dorsavik.radio.ui.playlist.AddToPlaylistSheet
import ir.dorsavik.radio.ui.story.StorySheet
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.LocalHazeState
import ir.dorsavik.radio.ui.theme.background

@Composable
private fun RadioRoot() {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    val haptics = rememberAppHaptics()
    val hazeState = remember { HazeState() }
    // Haze blur is only used on Android 12 (API 31) and newer.
    val blurSupported = remember { Build.VERSION.SDK_INT >= 31 }
    // Below API 31 this is null, and the same null reaches RadioContent and every reader of
    // LocalHazeState.
    val effectiveHazeState = if (blurSupported) hazeState else null
    val dynamicColors = LocalDynamicColors.current

    var openPlaylist by remember { mutableStateOf<PlaylistSummary?>(null) }
    var openStation by remember { mutableStateOf<Station?>(null) }
    var openArtistId by remember { mutableStateOf<String?>(null) }
    var showFullPlayer by remember { mutableStateOf(false) }
    var showLogin by remember { mutableStateOf(false) }
    var showAccount by remember { mutableStateOf(false) }
    var showHistory by remember { mutableStateOf(false) }
    var showLyrics by remember { mutableStateOf(false) }
    var showAddToPlaylist by remember { mutableStateOf(false) }
    var showEqualizer by remember { mutableStateOf(false) }
    var showStory by remember { mutableStateOf(false) }
    // Read only on the first composition because of remember, so a pending Shazam request opens
    // the sheet at launch without being read again on recomposition.
    var showShazam by remember { mutableStateOf(MainActivity.consumeShazamRequest()) }
    var multiArtistData by remember { mutableStateOf<MultiArtistData?>(null) }

    // Keyed on Unit, so this collects for as long as RadioRoot stays composed. Only true values
    // open the sheet; false never closes it.
    LaunchedEffect(Unit) {
        MainActivity.triggerShazamEvent.collect {
            if (it) showShazam = true
        }
    }

    CompositionLocalProvider(LocalHazeState provides effectiveHazeState) {
        RadioContent(
            navController = navController,
            currentRoute = currentRoute,
            haptics = haptics,
            hazeState = effectiveHazeState,
            openPlaylist = openPlaylist,
            openStation = openStation,
            onOpenAccount = { showAccount = true },
            onOpenShazam = { showShazam = true },
            onOpenStation = { openStation = it },
            onOpenPlaylist = { openPlaylist = it },
            onOpenArtist = { openArtistId = it },
            onOpenFullPlayer = { showFullPlayer = true },
            onOpenLogin = { showLogin = true }
        )
    }

    // While the full player is open, the artist sheet is hidden but openArtistId is kept, so the
    // sheet comes back when the player closes.
    if (openArtistId != null && !showFullPlayer) {
        ModalBottomSheet(
            onDismissRequest = { openArtistId = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = background,
            contentColor = Color.White,
            dragHandle = null
        ) {
            // This sheet only composes while openArtistId is non-null, per the check above.
            ArtistDetailScreen(
                openArtistId!!,
                { openArtistId = null },
                { showFullPlayer = true }
            )
        }
    }

    if (showFullPlayer) {
        ModalBottomSheet(
            onDismissRequest = { showFullPlayer = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = background,
            contentColor = Color.White,
            dragHandle = null
        ) {
            FullPlayerScreen(
                { showFullPlayer = false },
                { showLyrics = true },
                { showEqualizer = true },
                { showAddToPlaylist = true },
                { showLogin = true },
                { showStory = true },
                {
                    // The full player has to close here, or the artist sheet stays hidden behind
                    // it.
                    showFullPlayer = false
                    openArtistId = it
                },
                { artists, title ->
                    multiArtistData = MultiArtistData(artists, title)
                },
                { st ->
                    showFullPlayer = false
                    // This prefers the store's station with the same genre and keeps st itself
                    // when none matches.
                    val station = StationStore.stations.value.firstOrNull { it.genre == st.genre } ?: st
                    // Custom playlists are encoded in the genre as "custom-p-<id>" or "custom-<id>".
                    val playlistId = when {
                        // "custom-p-" must be tested first. For "custom-p-5", removing "custom-"
                        // leaves "p-5", which gives null instead of 5.
                        st.genre.startsWith("custom-p-") -> st.genre.removePrefix("custom-p-").toIntOrNull()
                        st.genre.startsWith("custom-") -> st.genre.removePrefix("custom-").toIntOrNull()
                        else -> null
                    }
                    // A genre with a non-numeric suffix, such as "custom-abc", gives null here and
                    // falls through to the favorites or station branches.
                    if (playlistId != null) {
                        // The cached detail wins. Otherwise the offline copy stored under
                        // "custom-<id>" is turned into a PlaylistDetail. If both are missing,
                        // detail is null and st supplies the fields.
                        val detail = OfflineStore.getCachedPlaylistDetail(playlistId)
                            ?: OfflineStore.getOfflinePlaylist("custom-$playlistId")?.let {
                                PlaylistDetail(playlistId, it.title, it.description, it.coverUrl, it.tracks)
                            }
                        // Track count falls back from detail tracks to st.tracks to 0. A detail
                        // with 12 tracks gives 12 even if st carries 3.
                        openPlaylist = PlaylistSummary(
                            playlistId,
                            detail?.title ?: st.displayName,
                            detail?.description,
                            detail?.coverUrl ?: st.artworkUrl,
                            detail?.tracks?.size ?: st.tracks?.size ?: 0
                        )
                        // Exactly one of openPlaylist or openStation is left set in every branch,
                        // so the playlist route never sees both.
                        openStation = null
                    } else if (st.genre == "favorites") {
                        openStation = AuthStore.favoritesStation
                        openPlaylist = null
                    } else {
                        openStation = station
                        openPlaylist = null
                    }
                    // State is set before navigating, so the destination composes with the new
                    // playlist or station.
                    navController.navigate("playlist")
                }
            )
        }
    }

    if (showLogin) {
        ModalBottomSheet(
            onDismissRequest = { showLogin = false },
            containerColor = Color(0xFF14141E),
            contentColor = Color.White
        ) {
            LoginSheet { showLogin = false }
        }
    }

    if (showAccount) {
        ModalBottomSheet(
            onDismissRequest = { showAccount = false },
            containerColor = Color(0xFF14141E),
            contentColor = Color.White
        ) {
            AccountSheet(
                { showAccount = false },
                {
                    // The account sheet closes before login opens, so the two sheets never stack.
                    showAccount = false
                    showLogin = true
                },
                {
                    // The same applies here: account closes before history opens.
                    showAccount = false
                    showHistory = true
                }
            )
        }
    }

    if (showHistory) {
        ModalBottomSheet(
            onDismissRequest = { showHistory = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color(0xFF14141E),
            contentColor = Color.White
        ) {
            HistorySheet(
                onDismiss = { showHistory = false },
                onPlaybackStarted = {
                    showHistory = false
                    showFullPlayer = true
                }
            )
        }
    }

    if (showLyrics) {
        ModalBottomSheet(
            onDismissRequest = { showLyrics = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color(0xFF14141E),
            contentColor = Color.White
        ) {
            LyricsSheet()
        }
    }

    if (showAddToPlaylist) {
        ModalBottomSheet(
            onDismissRequest = { showAddToPlaylist = false },
            containerColor = Color(0xFF14141E),
            contentColor = Color.White
        ) {
            AddToPlaylistSheet { showAddToPlaylist = false }
        }
    }

    if (showEqualizer) {
        ModalBottomSheet(
            onDismissRequest = { showEqualizer = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color(0xFF14141E),
            contentColor = Color.White
        ) {
            EqualizerSheet { showEqualizer = false }
        }
    }

    if (showStory) {
        ModalBottomSheet(
            onDismissRequest = { showStory = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = background,
            contentColor = Color.White,
            dragHandle = null
        ) {
            StorySheet { showStory = false }
        }
    }

    if (showShazam) {
        // ShazamBottomSheet brings its own sheet, so it is not wrapped in a ModalBottomSheet like
        // the others.
        ShazamBottomSheet { showShazam = false }
    }

    if (multiArtistData != null) {
        ModalBottomSheet(
            onDismissRequest = { multiArtistData = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color(0xFF14141E),
            contentColor = Color.White
        ) {
            MultiArtistPickerSheet(
                multiArtistData!!.artistNames,
                multiArtistData!!.trackTitle,
                { selectedIdOrName ->
                    multiArtistData = null
                    // This clears the full player for the same reason, since the artist sheet only
                    // shows while showFullPlayer is false.
                    showFullPlayer = false
                    openArtistId = selectedIdOrName
                },
                { multiArtistData = null }
            )
        }
    }
}
