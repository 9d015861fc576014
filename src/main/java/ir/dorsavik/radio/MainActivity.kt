/*
 * Hosts the app's single Compose screen and routes the intents that reach it. On creation the
 * activity sets up the player, asks for notification permission on newer Android, starts a
 * notification sync, handles a fresh launch intent once and installs
 * `MainActivityContent.themedRoot`, which renders `RadioRoot`. Intents that ask for Shazam start
 * `ShazamOverlayActivity`, and an http(s) URL extra opens an external viewer. `RadioRoot` keeps
 * one remembered flag or value per bottom sheet, and every callback it hands to `RadioContent` and
 * to the sheets just flips those values. A Shazam request reaches the composable through
 * `consumeShazamRequest()` at first composition and through `triggerShazamEvent` after that.
 */
package ir.dorsavik.radio

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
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
import ir.dorsavik.radio.notifications.NotificationSyncManager
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.shazam.ShazamBottomSheet
import ir.dorsavik.radio.shazam.ShazamOverlayActivity
import ir.dorsavik.radio.ui.artist.ArtistDetailScreen
import ir.dorsavik.radio.ui.artist.MultiArtistPickerSheet
import ir.dorsavik.radio.ui.auth.AccountSheet
import ir.dorsavik.radio.ui.auth.LoginSheet
import ir.dorsavik.radio.ui.common.rememberAppHaptics
import ir.dorsavik.radio.ui.equalizer.EqualizerSheet
import ir.dorsavik.radio.ui.player.FullPlayerScreen
import ir.dorsavik.radio.ui.playlist.AddToPlaylistSheet
import ir.dorsavik.radio.ui.story.StorySheet
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.LocalHazeState
import ir.dorsavik.radio.ui.theme.Background
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Lifecycle calls also tell `RadioPlayer` whether the UI is visible: true from `onResume` and
 * false from `onStop`, so the paused-but-visible span still counts as visible.
 */
class MainActivity : ComponentActivity() {

    companion object {
        // Signal flag, cleared once read through consumeShazamRequest()
        var shouldOpenShazam: Boolean = false

        /**
         * Reads and clears in one step, so only the first caller sees true; a second call returns
         * false until the flag is set again.
         */
        fun consumeShazamRequest(): Boolean {
            val v = shouldOpenShazam
            shouldOpenShazam = false
            return v
        }

        /**
         * With replay = 1, a collector that subscribes after an emit still receives the latest
         * value, and the extra buffer of 2 lets emits go through without waiting for a slow
         * collector.
         */
        val triggerShazamEvent = MutableSharedFlow<Boolean>(
            replay = 1,
            extraBufferCapacity = 2
        )

        const val ACTION_SHAZAM = "ir.dorsavik.radio.ACTION_SHAZAM"
    }

    /**
     * Registered as a field because activity result launchers must be registered before the
     * activity is started; the result is ignored, so a denial changes nothing here.
     */
    private val notificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
        )

        // Runs before `setContent`, so the player is set up before `themedRoot` starts collecting
        // `RadioPlayer.currentStation`.
        RadioPlayer.ensureInitialized(this)

        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions
        // notifications need no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        // Trigger an immediate notification sync
        NotificationSyncManager.checkNow(this)

        // A re-created activity (rotation, process restore) has handled its intent already.
        if (savedInstanceState == null) {
            checkShazamIntent(intent)
            handleUrlIntent(intent)
        }

        setContent(content = MainActivityContent.themedRoot)
    }

    override fun onResume() {
        super.onResume()
        RadioPlayer.setUiVisible(true)
    }

    override fun onStop() {
        super.onStop()
        RadioPlayer.setUiVisible(false)
    }

    /**
     * `setIntent` makes later `getIntent()` calls return the new intent; both handlers run on
     * every new intent, because this path only delivers intents to a live instance.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        checkShazamIntent(intent)
        handleUrlIntent(intent)
    }

    private fun handleUrlIntent(intent: Intent?) {
        val urlToOpen = intent?.getStringExtra("extra_url") ?: intent?.getStringExtra("url")
        if (!urlToOpen.isNullOrBlank() && (urlToOpen.startsWith("http://") || urlToOpen.startsWith("https://"))) {
            try {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen))
                browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(browserIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun checkShazamIntent(intent: Intent?) {
        // `&&` binds tighter than `||`, so the data-URI check needs scheme "dorsavik" and host
        // "shazam" together.
        val isShazam = intent?.action == ACTION_SHAZAM ||
            intent?.getBooleanExtra("extra_shazam", false) == true ||
            intent?.data?.scheme == "dorsavik" && intent?.data?.host == "shazam"

        if (isShazam) {
            // NEW_TASK with MULTIPLE_TASK starts the overlay in a task of its own on each request,
            // and NO_ANIMATION skips the transition.
            val overlayIntent = Intent(this, ShazamOverlayActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            }
            startActivity(overlayIntent)
        }
    }
}

/**
 * Root composable that owns navigation and every sheet's visibility; sheets are shown by plain
 * if-blocks, so clearing a flag removes that sheet on the next recomposition.
 */
@Composable
internal fun RadioRoot() {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    val haptics = rememberAppHaptics()
    val hazeState = remember { HazeState() }
    // Haze blur is only used on Android 12 (API 31) and newer.
    val blurSupported = remember { Build.VERSION.SDK_INT >= Build.VERSION_CODES.S }
    // Below API 31, consumers of `LocalHazeState` and `RadioContent` receive null instead of a
    // `HazeState`.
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
    // `remember` limits the `consumeShazamRequest()` call to the first composition, so a pending
    // request opens the sheet once.
    var showShazam by remember { mutableStateOf(MainActivity.consumeShazamRequest()) }
    var multiArtistData by remember { mutableStateOf<MultiArtistData?>(null) }

    // Keyed on Unit, the collection lasts as long as this composable stays in the composition;
    // false values are ignored, and thanks to replay a true emitted before collection began still
    // opens the sheet.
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

    // The artist sheet is hidden while the full player is open, which is why the artist callbacks
    // below close the player before setting `openArtistId`.
    if (openArtistId != null && !showFullPlayer) {
        ModalBottomSheet(
            onDismissRequest = { openArtistId = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Background,
            contentColor = Color.White,
            dragHandle = null
        ) {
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
            containerColor = Background,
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
                    showFullPlayer = false
                    openArtistId = it
                },
                { artists, title ->
                    multiArtistData = MultiArtistData(artists, title)
                },
                { st ->
                    showFullPlayer = false
                    // The live entry from `StationStore` with the same genre is preferred over the
                    // passed station; if none matches, the passed one is used.
                    val station = StationStore.stations.value.firstOrNull { it.genre == st.genre } ?: st
                    // Custom playlists are encoded in the genre as "custom-p-<id>" or "custom-<id>".
                    val playlistId = when {
                        // The "custom-p-" test must come first, because "custom-p-12" also starts
                        // with "custom-" and removing only that prefix leaves "p-12", which parses
                        // to null. Examples: "custom-p-12" gives 12, "custom-7" gives 7, and
                        // "custom-abc" gives null and falls through to the station branch.
                        st.genre.startsWith("custom-p-") -> st.genre.removePrefix("custom-p-").toIntOrNull()
                        st.genre.startsWith("custom-") -> st.genre.removePrefix("custom-").toIntOrNull()
                        else -> null
                    }
                    if (playlistId != null) {
                        // Falls back from the cached playlist detail to an offline copy stored
                        // under "custom-<id>", turned into a `PlaylistDetail` with the same
                        // fields.
                        val detail = OfflineStore.getCachedPlaylistDetail(playlistId)
                            ?: OfflineStore.getOfflinePlaylist("custom-$playlistId")?.let {
                                PlaylistDetail(playlistId, it.title, it.description, it.coverUrl, it.tracks)
                            }
                        // Each field prefers the playlist detail over the station's own values.
                        // The track count uses the detail's tracks, then the station's tracks,
                        // then 0.
                        openPlaylist = PlaylistSummary(
                            playlistId,
                            detail?.title ?: st.displayName,
                            detail?.description,
                            detail?.coverUrl ?: st.artworkUrl,
                            detail?.tracks?.size ?: st.tracks?.size ?: 0
                        )
                        // Each branch sets one of `openPlaylist` and `openStation` and clears the
                        // other, before the shared navigate to "playlist".
                        openStation = null
                    } else if (st.genre == "favorites") {
                        openStation = AuthStore.favoritesStation
                        openPlaylist = null
                    } else {
                        openStation = station
                        openPlaylist = null
                    }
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
                    // Switching sheets is done by closing this one and opening the target in the
                    // same callback.
                    showAccount = false
                    showLogin = true
                },
                {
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
            // Each `CallbackState` pairs a getter lambda with a setter lambda over one of the
            // flags, so the history sheet can read and change both its own visibility and the full
            // player's.
            RadioRootHistorySheet(CallbackState({ showHistory }) { showHistory = it }, CallbackState({ showFullPlayer }) { showFullPlayer = it })
        }
    }

    if (showLyrics) {
        ModalBottomSheet(
            onDismissRequest = { showLyrics = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color(0xFF14141E),
            contentColor = Color.White,
            content = MainActivityContent.lyricsSheet
        )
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
            containerColor = Background,
            contentColor = Color.White,
            dragHandle = null
        ) {
            StorySheet { showStory = false }
        }
    }

    if (showShazam) {
        // Unlike the other sheets, this one is not wrapped in a `ModalBottomSheet` here and only
        // gets a dismiss callback.
        ShazamBottomSheet { showShazam = false }
    }

    if (multiArtistData != null) {
        ModalBottomSheet(
            onDismissRequest = { multiArtistData = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color(0xFF14141E),
            contentColor = Color.White
        ) {
            // Picking an artist closes the picker and the full player and then sets
            // `openArtistId`, so the artist sheet's condition at the top becomes true.
            MultiArtistPickerSheet(
                multiArtistData!!.artistNames,
                multiArtistData!!.trackTitle,
                { selectedIdOrName ->
                    multiArtistData = null
                    showFullPlayer = false
                    openArtistId = selectedIdOrName
                },
                { multiArtistData = null }
            )
        }
    }
}
