/*
 * Drives the whole app through MainActivity under Robolectric, against the test backend, using the
 * Compose test rule. Each test launches the activity through ActivityScenario. Before acting, it
 * waits up to ten seconds for a text from the backend's data or from LanguageStore.strings,
 * because data loads asynchronously. The 4000 dp tall screen lets more of each page be composed at
 * once. After each test, tearDown signs out and sets the language back to LANG_FA, so the shared
 * stores start the next test the same way.
 */
package ir.dorsavik.radio

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.shazam.ShazamOverlayActivity
import ir.dorsavik.radio.ui.auth.newAccount
import ir.dorsavik.radio.ui.auth.press
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The whole app as a launcher starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class MainActivityTest {
    /**
     * An empty rule sets no content of its own. It finds whatever the launched activity composes,
     * since each test starts the activity itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This is a getter, so it returns the table of the current language, including after a test
     * calls setLanguage.
     */
    private val s get() = LanguageStore.strings
    private val app get() = ApplicationProvider.getApplicationContext<RadioApp>()

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) = ActivityScenario.launch<MainActivity>(intent)

    /**
     * True as soon as at least one node matches. It returns immediately and does not wait.
     */
    private fun shows(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /**
     * waitUntil throws ComposeTimeoutException if the text has not appeared within 10 000 ms.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shows(hasText(text)) }

    /**
     * runBlocking lets the suspend logout finish before the next test starts.
     */
    @After
    fun tearDown() = runBlocking {
        AuthStore.logout()
        LanguageStore.setLanguage(LanguageStore.LANG_FA)
    }

    @Test
    fun startsOnHomeWithTheStationsOfTheBackend() {
        launch()
        waitFor("Tehran Pop")
        waitFor(s.featuredStations)
    }

    @Test
    fun theBottomBarReachesSearchAndLibrary() {
        launch()
        waitFor("Tehran Pop")

        // Home's header has a search button too; the bar comes after the screens.
        compose.onAllNodes(hasContentDescription(s.navSearch)).onLast().performClick()
        // The query field's placeholder shows that the search tab is open.
        waitFor(s.searchPlaceholder)
        compose.onNodeWithContentDescription(s.navLibrary).performClick()
        waitFor(s.login)

        // Signed out, the library's login opens the sign-in sheet.
        compose.onAllNodes(hasText(s.login) and hasClickAction()).onFirst().performClick()
        waitFor(s.forgotPassword)
    }

    @Test
    fun swipesAcrossTheScreenMoveBetweenTabs() {
        launch()
        waitFor("Tehran Pop")
        // Along the header, where no shelf scrolls sideways, and away from the edges' swipe back.
        fun swipe(from: Float, to: Float) = compose.onAllNodes(isRoot()).onFirst().performTouchInput { swipe(Offset(width * from, 40f), Offset(width * to, 40f)) }

        // A right-to-left swipe moves one tab forward, to search. The reverse swipe below brings
        // back home.
        swipe(0.8f, 0.2f)
        waitFor(s.searchPlaceholder)
        swipe(0.2f, 0.8f)
        waitFor(s.featuredStations)
    }

    @Test
    fun aStationOpensItsPageAndBackReturnsHome() {
        launch()
        waitFor("Rainy Day")

        // onFirst is used because the station's name may match more than one node. Its page counts
        // as loaded once its track Panjereh shows.
        compose.onAllNodes(hasText("Rainy Day")).onFirst().performClick()
        waitFor("Panjereh")
        Espresso.pressBack()

        waitFor("Tehran Pop")
        // Waiting for the page's text to vanish checks that back closed the page, and not merely
        // that home is still composed beneath it.
        compose.waitUntil(10_000) { !shows(hasText("Panjereh")) }
    }

    @Test
    fun shazamAndLinkIntentsAreHandledOnceAndNotAgainWhenRecreated() {
        // The shadow records every activity the app starts. nextStartedActivity hands them out in
        // order and removes each one, so handled() returns only intents not yet seen.
        val started = shadowOf(app)
        val scenario = launch(
            Intent(app, MainActivity::class.java).setAction(MainActivity.ACTION_SHAZAM).putExtra("url", "https://example.org/news")
        )
        // Besides the notification permission's request.
        fun handled() = generateSequence { started.nextStartedActivity }.mapNotNull { it.component?.className ?: it.dataString }.sorted().toList()
        // handled() names component intents by class and the others by their data string, then
        // sorts the names. The link and the overlay activity must each appear exactly once.
        assertEquals(listOf("https://example.org/news", ShazamOverlayActivity::class.java.name), handled())

        // Recreating keeps the same intent. The empty list shows that neither the link nor the
        // overlay is started again.
        scenario.recreate()
        assertEquals(emptyList<String>(), handled())
    }

    @Test
    fun theMiniPlayerOpensTheFullPlayerWhoseArtistOpensTheArtistSheet() {
        // The media host is started and a one-track station selected before launch, so the mini
        // player has a track to show.
        MediaHost.start()
        RadioPlayer.select(Station(genre = "mix", trackIndex = 0, tracks = listOf(PlaylistTrack(title = "Baran", artist = "Sara Nikan", streamUrl = "/media/1.mp3"))))
        launch()

        // The node must carry both the title and the artist. That picks the mini player's row
        // rather than any other node with one of the texts.
        compose.onNode(hasText("Baran") and hasText("Sara Nikan")).performClick()
        compose.waitUntil(10_000) { shows(hasContentDescription(s.equalizer)) }
        // The full player is a sheet, the last root, so its artist is the last of the name.
        val artist = compose.onAllNodes(hasText("Sara Nikan"))
        artist[artist.fetchSemanticsNodes().size - 1].performClick()

        waitFor(s.albums)
    }

    @Test
    fun aPlaylistPageReturnsToTheLibraryByItsBackArrowAndWhenDeleted() {
        // English is set so the literal content descriptions and texts below match. tearDown
        // switches the language back.
        LanguageStore.setLanguage("en")
        // The account and its playlist are made through the stores before launch, so the library
        // lists Road trip without any taps in the UI.
        runBlocking { AuthStore.login(newAccount("secret1"), "secret1"); AuthStore.createPlaylist("Road trip") }
        launch()
        compose.onNodeWithContentDescription(s.navLibrary).performClick()
        fun openRoadTrip() {
            waitFor("Road trip")
            compose.onNodeWithText("Road trip").performClick()
            compose.waitUntil(10_000) { shows(hasContentDescription("Playlist menu")) }
        }
        // Waits for idle, then requires the library's liked songs to show and the playlist menu,
        // which marks the playlist page, to be gone.
        fun libraryShows() = compose.waitForIdle().let { shows(hasText(s.likedSongs)) && !shows(hasContentDescription("Playlist menu")) }

        openRoadTrip()
        compose.onNodeWithContentDescription(s.back).performClick()
        assertTrue(libraryShows())

        openRoadTrip()
        compose.onNodeWithContentDescription("Playlist menu").performClick()
        compose.onNodeWithText("Delete playlist").performClick()
        compose.press("Delete")
        compose.waitUntil(10_000) { !shows(hasText("Road trip")) }
        // After the deletion the app returns to the library by itself, which libraryShows
        // confirms.
        assertTrue(libraryShows())
    }
}
