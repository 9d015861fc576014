/*
 * Drives LibraryScreen and its two sections against the API under Robolectric. It covers playlists
 * and favourites for a signed-in user, playing all downloaded songs, checking and importing a
 * Spotify link, and SoundCloud search. setUp forces Persian, because several labels are matched as
 * literal Persian text, and starts the media host and player before anything is composed. Tests
 * that need an account sign in through newAccount, and tearDown signs out so AuthStore's shared
 * state does not carry over.
 */
package ir.dorsavik.radio.ui.library

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.auth.newAccount
import ir.dorsavik.radio.ui.auth.press
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryScreenTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * A getter, so the strings follow the language setUp selects.
     */
    private val s get() = LanguageStore.strings

    @Before
    fun setUp() {
        LanguageStore.setLanguage(LanguageStore.LANG_FA)
        MediaHost.start()
        RadioPlayer.ensureInitialized(ApplicationProvider.getApplicationContext<Context>())
    }

    @After
    fun tearDown() = runBlocking { AuthStore.logout() }

    /**
     * newAccount returns signed out, so this login makes the new account the current user.
     */
    private fun signIn() = runBlocking { AuthStore.login(newAccount("secret1"), "secret1") }

    /**
     * Waits up to 5 seconds for any node showing this text.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Both callbacks default to doing nothing, so each test passes only the ones it checks.
     */
    private fun library(onPlaylist: (PlaylistSummary) -> Unit = {}, onStation: (Station) -> Unit = {}) =
        compose.setContent { LibraryScreen(onPlaylist, onStation, {}, PaddingValues()) }

    @Test
    fun aSignedInUserSeesThePlaylistsAndOpensOneAndTheFavourites() {
        signIn()
        // Created through AuthStore before composing; the test then waits for the title to show
        // up.
        runBlocking { AuthStore.createPlaylist("Road trip") }
        var opened: PlaylistSummary? = null
        var station: Station? = null
        library({ opened = it }, { station = it })

        waitFor("Road trip")
        compose.onNodeWithText("Road trip").performClick()
        assertEquals("Road trip", opened?.title)
        compose.onNodeWithText(s.likedSongs).performClick()
        // Liked songs open as a station with genre favorites, reported through the station
        // callback.
        assertEquals("favorites", station?.genre)
    }

    @Test
    fun theDownloadedSongsPlayAll() {
        signIn()
        // Fetches pl-focus straight from the API and downloads its current track, so the play-all
        // station is expected to hold only that track, Mahtab.
        val focus = runBlocking { ApiClient.api.stations().data!!.first { it.genre == "pl-focus" } }
        runBlocking { OfflineStore.download(focus.currentTrack!!, focus).getOrThrow() }
        library()

        val playAll = hasContentDescription("پخش همه")
        // The play-all button can sit below the visible area, so the scrollable container scrolls
        // to it before the click.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(playAll)
        compose.onNode(playAll).performClick()
        assertEquals("offline-all", RadioPlayer.currentStation.value?.genre)
        assertEquals(listOf("Mahtab"), RadioPlayer.currentStation.value?.tracks?.map { it.title })
    }

    @Test
    fun aSpotifyLinkIsCheckedPlayedAndImportedAndABadLinkShowsTheError() {
        signIn()
        compose.setContent { SpotifyImportSection() }
        val field = compose.onNode(hasSetTextAction())

        // A track link is refused, since only playlist and album links are accepted; the expected
        // error is in English even with the app in Persian.
        field.performTextReplacement("https://open.spotify.com/track/abc")
        compose.press("بررسی لینک")
        waitFor("Not a Spotify playlist or album link")

        field.performTextReplacement("https://open.spotify.com/playlist/pl-focus")
        compose.press("بررسی لینک")
        waitFor("Focus Piano")
        // Playing the checked playlist starts with Mahtab.
        compose.press(s.nowPlaying)
        assertEquals("Mahtab", RadioPlayer.currentStation.value?.displayTrackTitle)

        compose.press(s.addToPlaylist)
        // Import runs asynchronously; the wait ends when a playlist named after the source holds 3
        // tracks.
        compose.waitUntil(5_000) { AuthStore.playlists.value.any { it.title == "Focus Piano" && it.trackCount == 3 } }
    }

    @Test
    fun aSoundCloudSearchListsResultsAndPlaysOne() {
        // No sign-in here; the search is expected to work without an account.
        compose.setContent { SoundCloudSearchSection() }
        compose.onNode(hasSetTextAction()).performTextReplacement("mahtab")
        compose.onNodeWithContentDescription("جستجو").performClick()
        waitFor("Mina Tavakoli")
        compose.onNodeWithText("Mina Tavakoli").performClick()
        // A search result plays as a station whose source is soundcloud.
        assertEquals("soundcloud", RadioPlayer.currentStation.value?.source)
        assertEquals("Mahtab", RadioPlayer.currentStation.value?.displayTrackTitle)
    }

    @Test
    fun anEmptyQueryDoesNotSearch() {
        compose.setContent { SoundCloudSearchSection() }
        // A query of spaces only counts as empty, so the search button stays disabled.
        compose.onNode(hasSetTextAction()).performTextReplacement("   ")
        compose.onNodeWithContentDescription("جستجو").assertIsNotEnabled()
    }
}
