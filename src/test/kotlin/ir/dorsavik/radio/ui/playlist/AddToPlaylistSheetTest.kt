/*
 * Exercises the add-to-playlist sheet against the API client, checking both the server playlist
 * and the offline copy of the playing track. Setup selects the station whose genre is pl-workout,
 * and teardown logs out and restores Farsi so later tests see the default state. Each signed-in
 * case waits for the sheet's done callback, then reads the playlist back by title. The signed-out
 * case taps the download button and expects an error with nothing stored.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.auth.newAccount
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sheet opened from the full player while pl-workout's first track, "Night Drive", plays. */
@RunWith(RobolectricTestRunner::class)
class AddToPlaylistSheetTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * Set by the sheet's closing callback; assertSavedInto waits on it, so a sheet that never
     * closes times the test out after ten seconds.
     */
    private var done = false

    @Before
    fun setUp() = runBlocking {
        MediaHost.start()
        // English labels are needed because the tests find buttons by their English text.
        LanguageStore.setLanguage("en")
        RadioPlayer.select(ApiClient.api.stations().data!!.first { it.genre == "pl-workout" })
    }

    @After
    fun tearDown() = runBlocking {
        AuthStore.logout()
        LanguageStore.setLanguage(LanguageStore.LANG_FA)
    }

    private fun signIn() = runBlocking { AuthStore.login(newAccount("secret1"), "secret1") }

    private fun show() = compose.setContent { AddToPlaylistSheet { done = true } }

    /** The playlist's tracks on the server, once the sheet has closed, and the track kept offline. */
    private fun assertSavedInto(title: String) {
        compose.waitUntil(10_000) { done }
        // single fails on zero or several playlists with this title, so a duplicate created by the
        // sheet would fail the test too.
        val id = AuthStore.playlists.value.single { it.title == title }.id
        assertEquals(listOf("Night Drive"), runBlocking { ApiClient.api.playlist(id).data!!.tracks!!.map { it.title } })
        assertTrue(OfflineStore.isDownloaded(RadioPlayer.currentStation.value!!.currentTrack))
    }

    @Test
    fun addsThePlayingTrackToANewPlaylist() {
        signIn()
        show()
        // onNode requires exactly one editable field on the sheet, and its text becomes the new
        // playlist's name.
        compose.onNode(hasSetTextAction()).performTextReplacement("Gym")
        compose.onNodeWithText("Create & Save").performClick()

        assertSavedInto("Gym")
    }

    @Test
    fun addsThePlayingTrackToAnExistingPlaylist() {
        signIn()
        // The playlist is created before the sheet opens, so it is listed as a row to tap.
        runBlocking { AuthStore.createPlaylist("Evening") }
        show()
        compose.onNodeWithText("Evening").performClick()

        assertSavedInto("Evening")
    }

    @Test
    fun aSignedOutDownloadShowsItsError() {
        show()
        compose.onNodeWithText("Only Download").performClick()

        // Waits up to five seconds for the error text; the button must still exist afterwards, so
        // the sheet stays open on failure.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("برای ذخیره آفلاین باید وارد حساب شوی").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Only Download").assertExists()
        assertFalse(OfflineStore.isDownloaded(RadioPlayer.currentStation.value!!.currentTrack))
    }
}
