/*
 * Shows LyricsSheet and plays stations through RadioPlayer. It checks that the highlighted line
 * follows playback time and that tapping a line seeks, except on a live station. A line counts as
 * active when its text layout uses 22 sp. setUp starts the media host and the player, and play
 * waits for the third line, so the lyrics have loaded before any assertion.
 */
package ir.dorsavik.radio.ui.lyrics

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp
import androidx.test.core.app.ApplicationProvider
import ir.dorsavik.radio.data.HistoryStore
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LyricsSheetTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * The lyric lines in order; the tests expect the second line to be active at 7 seconds and a
     * tap on the third to seek to 13.
     */
    private val first = "باران می‌بارد آرام"
    private val second = "روی شیشه‌های شب"
    private val third = "و من به تو فکر می‌کنم"

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        MediaHost.start()
        RadioPlayer.ensureInitialized(context)
        HistoryStore.init(context)
        compose.setContent { LyricsSheet() }
    }

    private fun play(station: Station) {
        RadioPlayer.select(station)
        // Runs the host's pending work before waiting on the UI, so the player state has settled
        // when the sheet is checked.
        MediaHost.idle()
        compose.waitForIdle()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(third)).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * An on-demand station with one track of 214 seconds, on which a tapped line may seek.
     */
    private fun onDemand() = Station(
        genre = "pl-rainy-day",
        tracks = listOf(PlaylistTrack(title = "Baran", artist = "Sara Nikan", streamUrl = "/stream/baran", duration = 214)),
    )

    /** The active line is the one drawn at 22 sp. */
    private fun isActive(text: String): Boolean {
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the node's layout; single fails the test unless
        // there is exactly one result.
        compose.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.single().layoutInput.style.fontSize == 22.sp
    }

    @Test
    fun lyricsOfThePlayingTrackFollowThePlaybackTime() {
        play(onDemand())
        assertEquals(listOf(true, false, false), listOf(first, second, third).map(::isActive))

        RadioPlayer.seek(7.0)
        // The test clock is moved 500 ms forward so time-driven updates run before the check.
        compose.mainClock.advanceTimeBy(500)
        compose.waitForIdle()
        assertEquals(listOf(false, true, false), listOf(first, second, third).map(::isActive))
    }

    @Test
    fun aTappedLineSeeksOnlyOutsideLive() {
        play(onDemand())
        compose.onNodeWithText(third).performClick()
        // The third line's start time, 13.0 s, must be matched exactly.
        assertEquals(13.0, RadioPlayer.currentTime.value, 0.0)

        // This live station has no track list, only a stream and an artist and title in its title;
        // play still waits for the same lyrics to show.
        play(Station(genre = "live", title = "Sara Nikan - Baran", streamUrl = "/stream/live"))
        compose.onNodeWithText(second).performClick()
        // On the live station the tap must leave the time at 0.
        assertEquals(0.0, RadioPlayer.currentTime.value, 0.0)
    }
}
