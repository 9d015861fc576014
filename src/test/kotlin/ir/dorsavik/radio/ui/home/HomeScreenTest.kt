package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.StationStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.withBackendDown
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home screen against the backend stand-in; the screen is tall enough to hold the whole list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class HomeScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val strings get() = LanguageStore.strings

    @After
    fun tearDown() = StationStore.setCategory(StationStore.allCategory)

    private fun show() = compose.setContent { HomeScreen({}, {}, {}, {}, {}, {}, PaddingValues()) }

    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theDirectoryLoadsIntoShelvesAndTheGrid() {
        show()
        waitFor(hasText(strings.featuredStations))

        // A playlist stands in the playlists shelf and in the grid, whose cards alone have a long press.
        compose.onNodeWithText(strings.curatedPlaylists).assertExists()
        compose.onAllNodes(hasText("Rainy Day")).assertCountEquals(2)
        compose.onNode(hasText("Rainy Day") and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)).assertExists()
        compose.onNodeWithText("${StationStore.stations.value.size}").assertExists()
    }

    @Test
    fun aCategoryChipFiltersTheGrid() {
        show()
        waitFor(hasText(strings.featuredStations))

        compose.onNodeWithText(StationStore.availableCategories().first { it.id == "instrumental" }.label).performClick()

        compose.onNodeWithText("Piano Night").assertExists()
        compose.onNodeWithText("Focus Piano").assertExists()
        compose.onAllNodes(hasText("Tehran Pop")).assertCountEquals(0)
        compose.onAllNodes(hasText(strings.curatedPlaylists)).assertCountEquals(0)
    }

    @Test
    fun theArtistsChipShowsTheArtistsWithoutTheEmptyMessage() {
        show()
        waitFor(hasText(strings.featuredStations))

        compose.onNodeWithText(StationStore.artistsCategory.label).performClick()

        waitFor(hasText(strings.popularArtists))
        compose.onNodeWithText("Lena Marlow").assertExists()
        compose.onAllNodes(hasText(strings.noResultsInCategory)).assertCountEquals(0)
    }

    @Test
    fun retryAfterAFailedLoadShowsTheStations() {
        show()
        waitFor(hasText(strings.featuredStations))
        compose.waitUntil(10_000) { !StationStore.isLoading.value }
        // A process that has loaded nothing yet, while the backend is down.
        @Suppress("UNCHECKED_CAST")
        (StationStore.javaClass.getDeclaredField("_stations").apply { isAccessible = true }.get(StationStore) as MutableStateFlow<List<Station>>)
            .value = emptyList()
        withBackendDown {
            StationStore.load(force = true)
            val retry = hasText(if (LanguageStore.isEnglish) "Retry" else "دوباره تلاش کنید")
            waitFor(retry)
            compose.waitUntil(10_000) { !StationStore.isLoading.value }
        }

        compose.onNodeWithText(if (LanguageStore.isEnglish) "Retry" else "دوباره تلاش کنید").performClick()

        waitFor(hasText(strings.featuredStations))
        assertEquals(null, StationStore.error.value)
    }

    @Test
    fun theHeaderSearchFindsAStationAnArtistAndATrack() {
        show()
        waitFor(hasText(strings.featuredStations))

        compose.onNodeWithContentDescription(strings.navSearch).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("lena")
        compose.onNode(hasSetTextAction()).performImeAction()

        // The track is SoundCloud's answer; the station (City Jazz plays Lena Marlow) is a local match.
        waitFor(hasText("Paper Moon Cafe"))
        compose.onNode(hasText("City Jazz") and hasText("Lena Marlow")).assertExists()
        compose.onNode(hasText("Lena Marlow") and hasText(strings.viewArtistProfile)).assertExists()
    }

    @Test
    fun tappingAShelfsPlayStartsTheStation() {
        show()
        waitFor(hasText(strings.curatedPlaylists))
        // The player on another station; Rainy Day's card is the first of the playlists shelf.
        RadioPlayer.select(StationStore.stations.value.first { it.genre == "pl-focus" })

        compose.onNode(hasContentDescription("Play") and hasAnyAncestor(hasText("Rainy Day"))).performClick()

        // The host is told of no media, so the player stops short of preparing (and of giving the
        // equalizer the simulated device's bands, which other tests of this sandbox would see).
        assertEquals("pl-rainy-day", RadioPlayer.currentStation.value?.genre)
    }
}
