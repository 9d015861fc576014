/*
 * Checks the playlist detail page: playing from a tapped row, editing the playlist and its tracks,
 * deletion, and a full offline download. Setup logs a new account in, creates a playlist named
 * Road and adds the pl-focus station three times with trackIndex 0, 1 and 2, so the page lists
 * that station's first three tracks in order. Results are read back through AuthStore's playlist
 * list or the API, and the media host's last data source shows whether a stream URL or a local
 * file was played. Teardown logs out and restores Farsi.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.auth.newAccount
import ir.dorsavik.radio.ui.auth.press
import ir.dorsavik.radio.ui.auth.type
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.util.DataSource

/** The playlist page against the backend stand-in, signed in, with a playlist of pl-focus's three tracks. */
@RunWith(RobolectricTestRunner::class)
class PlaylistDetailScreenTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * Assigned in setUp; show and serverTracks both rely on its id.
     */
    private lateinit var road: PlaylistSummary

    @Before
    fun setUp() = runBlocking {
        MediaHost.start()
        LanguageStore.setLanguage("en")
        val name = newAccount("secret1")
        AuthStore.login(name, "secret1")
        val focus = ApiClient.api.stations().data!!.first { it.genre == "pl-focus" }
        road = AuthStore.createPlaylist("Road")
        // The copy's trackIndex picks which track of the station is added, one call for each of
        // indices 0, 1 and 2.
        repeat(3) { AuthStore.addToPlaylist(road.id, focus.copy(trackIndex = it)) }
    }

    @After
    fun tearDown() = runBlocking {
        AuthStore.logout()
        LanguageStore.setLanguage(LanguageStore.LANG_FA)
    }

    private fun show(onBack: () -> Unit = {}, onShowFullPlayer: () -> Unit = {}) = compose.setContent {
        PlaylistDetailScreen(playlist = road, onBack = onBack, contentPadding = PaddingValues(), onShowFullPlayer = onShowFullPlayer)
    }

    /**
     * Waits up to five seconds for at least one node carrying exactly this text.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for the three tracks and scrolls the list to its end, where all three rows show. */
    private fun showTracks() {
        waitForText("3 tracks")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(6)
    }

    /**
     * Each call fetches the playlist again, pairing every track's title with its artist in server
     * order.
     */
    private fun serverTracks() = runBlocking { ApiClient.api.playlist(road.id).data!!.tracks!!.map { it.title to it.artist } }

    @Test
    fun opensWithItsTracksAndPlaysFromATappedTrack() {
        var opened = false
        show(onShowFullPlayer = { opened = true })
        showTracks()
        compose.onNodeWithText("Quiet Hours").performClick()
        // Lets the media host process the play request before its data source is compared.
        MediaHost.idle()

        assertTrue(opened)
        // Quiet Hours was added second, at index 1, so the player lands on index 1 and the stream
        // URL carries track=1.
        assertEquals(1, RadioPlayer.currentStation.value!!.normalizedIndex)
        assertEquals(DataSource.toDataSource(ApiClient.absolute("/stream/pl-focus?track=1")), MediaHost.last!!.dataSource)
    }

    @Test
    fun renamingSavesTheTitleAndDescription() {
        show()
        compose.onNodeWithContentDescription("Playlist menu").performClick()
        compose.onNodeWithText("Edit playlist").performClick()
        compose.type("Title", "Road trip")
        compose.type("Description", "long drives")
        compose.press("Save")

        waitForText("Road trip")
        compose.onNodeWithText("long drives").assertExists()
        // single also proves the edit renamed the playlist rather than adding a second one.
        assertEquals("Road trip", AuthStore.playlists.value.single().title)
    }

    @Test
    fun deletingThePlaylistGoesBack() {
        var back = false
        show(onBack = { back = true })
        compose.onNodeWithContentDescription("Playlist menu").performClick()
        compose.onNodeWithText("Delete playlist").performClick()
        compose.press("Delete")

        compose.waitUntil(5_000) { back }
        assertTrue(AuthStore.playlists.value.isEmpty())
    }

    @Test
    fun aTrackIsEditedAndAnotherRemoved() {
        show()
        showTracks()
        // Index 1 edits the second row; index 0 then removes the first, so the edited track moves
        // to the front on the server.
        compose.onAllNodesWithContentDescription("Edit track")[1].performClick()
        compose.type("Track title", "Quiet Hours (live)")
        compose.type("Artist", "Nima")
        compose.press("Save")
        waitForText("Quiet Hours (live)")

        compose.onAllNodesWithContentDescription("Remove track")[0].performClick()
        // Waiting for the removed first track's title to leave the list ensures the removal is
        // done before the server is read.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Mahtab").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Quiet Hours (live)", "Slow Rain"), serverTracks().map { it.first })
        assertEquals("Nima", serverTracks()[0].second)
    }

    @Test
    fun theWholeListDownloadsAndPlaysFromTheDevice() {
        show()
        waitForText("3 tracks")
        compose.onNodeWithText("Download entire playlist").performClick()
        waitForText("3 tracks ready for offline")
        showTracks()
        compose.onNodeWithText("Slow Rain").performClick()
        MediaHost.idle()

        // The file is looked up by the playing track's resolved id; a matching data source proves
        // playback came from the device, not the stream.
        val file = OfflineStore.getFile(RadioPlayer.currentStation.value!!.currentTrack!!.resolvedTrackId)!!
        assertEquals(DataSource.toDataSource(file.absolutePath), MediaHost.last!!.dataSource)
        // The offline playlist is keyed by custom- plus the playlist id and must hold all three
        // tracks.
        assertEquals(3, OfflineStore.getOfflinePlaylist("custom-${road.id}")!!.tracks.size)
    }
}
