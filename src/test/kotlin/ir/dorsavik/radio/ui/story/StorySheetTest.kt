/*
 * Tests the story sheet's lyric range picker and how the sheet reacts when fetching lyrics fails.
 * Setup starts the media host, initializes the player and history store, selects a single-track
 * pl-golden station and composes the sheet. It then waits until the third lyric line is listed,
 * which shows the lyrics have loaded. Range bounds are picked through two menus, and the duration
 * label shows how many seconds the chosen range lasts.
 */
package ir.dorsavik.radio.ui.story

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import ir.dorsavik.radio.data.HistoryStore
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.withBackendDown
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorySheetTest {
    @get:Rule
    val compose = createComposeRule()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        MediaHost.start()
        RadioPlayer.ensureInitialized(context)
        HistoryStore.init(context)
        RadioPlayer.select(
            Station(
                genre = "pl-golden",
                tracks = listOf(PlaylistTrack(title = "Blue Avenue", artist = "Lena Marlow", streamUrl = "/stream/blue", duration = 221)),
            ),
        )
        MediaHost.idle()
        compose.setContent { StorySheet(onDismiss = {}) }
        // Ten seconds allows the lyrics request to finish; both tests assume all three lines are
        // shown at the start.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("3. Every corner sings of you")).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Opens the menu whose button shows bound, then taps a line; menu items read like "2)" while
     * the chosen range lists lines as "2.".
     */
    private fun pick(bound: String, line: String) {
        compose.onNodeWithText(bound).performClick()
        compose.onNodeWithText(line).performClick()
    }

    private fun assertDuration(seconds: Int) = compose.onNodeWithText("$seconds ثانیه").assertExists()

    @Test
    fun theRangeKeepsItsBoundsInOrderAndTheDurationFollowsTheLineTimes() {
        // Lines at 0, 5.2 and 11.8 s; all three are chosen at first: 11.8 + 1 s.
        assertDuration(12)

        pick("تا خط", "2) Streetlights humming a tune")
        assertDuration(6)
        compose.onNodeWithText("3. Every corner sings of you").assertDoesNotExist()

        // A start past the end moves the end after it; one line lasts the three-second minimum.
        pick("از خط", "3) Every corner sings of you")
        compose.onNodeWithText("2. Streetlights humming a tune").assertDoesNotExist()
        assertDuration(3)

        // An end before the start moves the start down to it.
        pick("تا خط", "1) Walking down the blue avenue")
        compose.onNodeWithText("1. Walking down the blue avenue").assertExists()
        compose.onNodeWithText("3. Every corner sings of you").assertDoesNotExist()
        assertDuration(3)
    }

    @Test
    fun aFailedFetchForTheNextTrackDropsTheEarlierLyrics() {
        // The backend is down only inside this block, so the lyrics fetch for the newly selected
        // track fails; the wait looks for the sheet's no-lyrics message.
        withBackendDown {
            RadioPlayer.select(Station(genre = "pl-golden", tracks = listOf(PlaylistTrack(title = "Night Drive", streamUrl = "/stream/night"))))
            MediaHost.idle()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("شعر همگام برای این آهنگ یافت نشد")).fetchSemanticsNodes().isNotEmpty() }
        }
        // After the failure, the earlier track's lines must be gone from the sheet.
        compose.onNodeWithText("3. Every corner sings of you").assertDoesNotExist()
    }
}
