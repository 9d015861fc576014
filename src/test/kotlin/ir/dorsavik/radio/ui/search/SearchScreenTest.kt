package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.player.RadioPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The search tab against the backend stand-in, on a screen tall enough to compose every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class SearchScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private var playerOpened = false

    @Before
    fun setUp() {
        LanguageStore.setLanguage(LanguageStore.LANG_EN)
        compose.setContent { SearchScreen({}, {}, { playerOpened = true }, PaddingValues()) }
    }

    private fun type(query: String) = compose.onNode(hasSetTextAction()).performTextInput(query)

    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun awaitText(vararg texts: String) = compose.waitUntil(10_000) { texts.all(::shows) }

    @Test
    fun typingAQueryListsMatchingStationsArtistsAndSongs() {
        type("sara")
        // A station, the artist's profile, a song of a loaded playlist and one only the online
        // search finds.
        awaitText("Tehran Pop", LanguageStore.strings.searchArtistsHeader, "Sara Nikan", "Panjereh", "Nowruz")
    }

    @Test
    fun aGenreChipOpensItsPlaylists() {
        awaitText("Jazz") // the backend's genres have replaced the built-in ones
        compose.onAllNodesWithText("Jazz")[0].performClick()
        awaitText("Playlists: Jazz", "Jazz Cafe")
    }

    @Test
    fun aOneLetterQueryDoesNotSearch() {
        awaitText("Tehran Pop")
        type("s")
        compose.mainClock.advanceTimeBy(1_000)
        val searched = runCatching { compose.waitUntil(2_000) { shows("Sara Nikan") } }.isSuccess
        assertTrue(!searched && shows("No results found"))
    }

    @Test
    fun aSongRowPlaysIt() {
        type("panjereh")
        awaitText("Panjereh")
        compose.onAllNodesWithText("Panjereh")[0].performClick()

        // The player has the song; the simulated host, told of no media, plays nothing further.
        assertEquals("Panjereh", RadioPlayer.currentStation.value?.currentTrack?.title)
        assertTrue(playerOpened)
    }
}
