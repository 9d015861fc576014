/*
 * Checks HistorySheet over three recorded stations. A tapped row plays again and moves to the
 * front, and rows can be removed one at a time or all together. HistoryStore keeps the newest
 * entry first, so recording Alpha, Beta and Gamma lists them as Gamma, Beta, Alpha.
 */
package ir.dorsavik.radio.ui.history

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.dorsavik.radio.data.HistoryStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistorySheetTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * Counts calls to the sheet's start callback.
     */
    private var started = 0

    @Before
    fun setUp() {
        // Another test class may have left the app in English; the labels below are Persian.
        LanguageStore.setLanguage(LanguageStore.LANG_FA)
        // HistoryStore keeps entries across tests, so it is emptied before recording.
        HistoryStore.clear()
        listOf("Alpha", "Beta", "Gamma").forEach { HistoryStore.record(Station(genre = it, title = it, streamUrl = "/stream/$it")) }
        compose.setContent { HistorySheet({}, { started++ }) }
    }

    @Test
    fun aRowPlaysItsTrackAgain() {
        compose.onNodeWithText("Alpha").performClick()

        assertEquals(1, started)
        assertEquals("Alpha", RadioPlayer.currentStation.value?.displayTrackTitle)
        // Playing Alpha moves it to the front without a duplicate: Gamma, Beta, Alpha becomes
        // Alpha, Gamma, Beta.
        assertEquals(listOf("Alpha", "Gamma", "Beta"), HistoryStore.entries().map { it.title })
    }

    @Test
    fun rowsAreRemovedOneByOneOrAllAtOnce() {
        // The first delete button belongs to the top row, Gamma.
        compose.onAllNodesWithContentDescription(LanguageStore.strings.delete).onFirst().performClick()
        compose.onNodeWithText("Gamma").assertDoesNotExist()
        assertEquals(listOf("Beta", "Alpha"), HistoryStore.entries().map { it.title })

        // The clear-all button is found by its Persian label, which setUp ensures.
        compose.onNodeWithText("پاک کردن همه").performClick()
        compose.onNodeWithText("Beta").assertDoesNotExist()
        assertEquals(emptyList<Any>(), HistoryStore.entries())
    }
}
