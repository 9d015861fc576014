/*
 * Drives ArtistDetailScreen under Robolectric against the catalogue the API client reaches. It
 * checks the page sections, playback of a tapped track, playback of a whole album from its sheet,
 * and the error for an unknown artist. setUp starts MediaHost and prepares RadioPlayer and
 * HistoryStore before any content is set, since a tapped row plays through them. Each test calls
 * open, which composes the screen and blocks until a known text appears. The tests then assert on
 * the shared RadioPlayer.currentStation and MediaHost.last.
 */
package ir.dorsavik.radio.ui.artist

import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.HistoryStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.util.DataSource

/** The artist page against the backend stand-in's catalogue; a tall screen keeps every row composed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ArtistDetailScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * A getter rather than a stored value, so each read follows the language LanguageStore holds
     * at that moment.
     */
    private val s get() = LanguageStore.strings
    /**
     * Set by the screen's open-player callback; JUnit makes a new instance for each test, so it
     * starts false every time.
     */
    private var openedPlayer = false

    @Before
    fun setUp() {
        // The host records the last data source it was handed, which the playback tests read back
        // as MediaHost.last.
        MediaHost.start()
        RadioPlayer.ensureInitialized(ApplicationProvider.getApplicationContext<Context>())
        HistoryStore.init(ApplicationProvider.getApplicationContext<Context>())
    }

    private fun open(artist: String, shows: String) {
        compose.setContent { ArtistDetailScreen(artist, {}, { openedPlayer = true }) }
        // Loading is asynchronous, so this waits up to 10 seconds for the given text to appear;
        // the failure test passes the error message itself as that text.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(shows).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Builds the expected data source from ApiClient.absolute, so the comparison holds whatever
     * base address the client uses.
     */
    private fun playing(path: String) = DataSource.toDataSource(ApiClient.absolute(path))

    @Test
    fun anArtistOpensWithTracksAlbumsAndSingles() {
        open("sara-nikan", "Panjereh")

        compose.onNodeWithText(s.albums).assertExists()
        // The album row reads year, bullet, track count and the localized count word, here 2023
        // and 2.
        compose.onNodeWithText("2023 • 2 ${s.tracksCount}").assertExists()
        compose.onNodeWithText(s.singlesAndEps).assertExists()
        // Nowruz is the third track, the single and the latest release.
        assertEquals(3, compose.onAllNodesWithText("Nowruz").fetchSemanticsNodes().size)
    }

    @Test
    fun aTappedTrackPlaysAndIsHighlighted() {
        open("sara-nikan", "Panjereh")
        compose.onNodeWithText("Panjereh").performClick()
        compose.waitForIdle()

        val station = RadioPlayer.currentStation.value!!
        // Tapping Panjereh plays it from the artist station at index 1, so it is the second track.
        assertEquals("artist-sara-nikan" to 1, station.genre to station.trackIndex)
        assertEquals(playing("/stream/artist-sara-nikan?track=1"), MediaHost.last!!.dataSource)
        assertTrue(openedPlayer)
        // The playing row shows the speaker in place of its number.
        compose.onNodeWithText("\uD83D\uDD0A").assertExists()
        // Index 1 is shown as row number 2, so that number must vanish once its row plays.
        compose.onNodeWithText("2").assertDoesNotExist()
    }

    @Test
    fun theAlbumSheetPlaysTheFullAlbum() {
        open("sara-nikan", "Panjereh")
        // The tap opens the album sheet; the wait covers the sheet coming up before its play
        // button is pressed.
        compose.onNodeWithText("2023 • 2 ${s.tracksCount}").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText(s.playFullAlbum).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(s.playFullAlbum).performClick()
        compose.waitForIdle()

        val station = RadioPlayer.currentStation.value!!
        // The full album starts from index 0, and the station carries both album tracks.
        assertEquals("album-baran" to 0, station.genre to station.trackIndex)
        assertEquals(2, station.tracks!!.size)
        assertEquals(playing("/stream/album-baran?track=0"), MediaHost.last!!.dataSource)
    }

    @Test
    fun aFailedLookupShowsTheError() {
        // The expected message depends on the current language, so it is chosen from
        // LanguageStore.isEnglish.
        val notFound = if (LanguageStore.isEnglish) "Artist profile not found" else "پروفایل خواننده یافت نشد"
        open("nobody-at-all", notFound)

        compose.onNodeWithText(notFound).assertExists()
    }
}
