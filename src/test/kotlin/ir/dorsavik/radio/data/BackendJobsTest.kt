/*
 * Runs the stores and ApiClient against the test backend under Robolectric, with one data job per
 * test. The jobs are station loading, sign-up and password reset by a one-time code, playlists,
 * favourites, offline downloads, artists, lyrics and notification sync. The bot's log messages end
 * with each code, and a handler on its logger puts them in a queue. signUp clears that queue,
 * opens a session and verifies it with the next code. Each new user name comes from
 * System.nanoTime, so accounts stay distinct on the shared server. tearDown removes the handler
 * and signs out.
 */
package ir.dorsavik.radio.data

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.notifications.NotificationSyncManager
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException

/** The data jobs through the stores, against the backend stand-in (see BackendRunListener). */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The one-time codes the Telegram bot stand-in logs. */
    private val codes = LinkedBlockingQueue<String>()
    /**
     * getLogger returns the logger registered under that name, so this handler receives the
     * records the bot writes there.
     */
    private val bot = Logger.getLogger("telegram-bot")
    private val handler = object : Handler() {
        // Takes the last space-separated word of each message as the code. A message without
        // spaces is taken whole.
        override fun publish(record: LogRecord) { codes += record.message.substringAfterLast(' ') }
        override fun flush() = Unit
        override fun close() = Unit
    }.also { bot.addHandler(it) }

    @After
    fun tearDown() {
        bot.removeHandler(handler)
        runBlocking { AuthStore.logout() }
    }

    /**
     * Polls probe up to 500 times, 20 ms apart (about 10 s), and returns the first non-null value.
     * The return inside repeat leaves await itself, because repeat's lambda is inline.
     */
    private fun <T : Any> await(probe: () -> T?): T {
        repeat(500) { probe()?.let { return it }; Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    private suspend fun signUp(): String {
        val name = "user${System.nanoTime()}"
        // The queue is cleared first, so a code left over from an earlier send is not used for
        // this sign-up.
        codes.clear()
        val session = AuthStore.telegramInitSignup(name, "secret1", "Tester").sessionId!!
        // poll waits at most 5 s and returns null on timeout. The !! then fails the test.
        AuthStore.telegramVerifySignup(session, codes.poll(5, TimeUnit.SECONDS)!!)
        return name
    }

    /**
     * Reads the list straight from the API, not from StationStore. first throws
     * NoSuchElementException if no station has the genre.
     */
    private suspend fun station(genre: String): Station = ApiClient.api.stations().data!!.first { it.genre == genre }

    @Test
    fun stationsLoad() {
        StationStore.load(force = true)
        // load returns before the stations arrive, so the station is awaited.
        val focus = await { StationStore.stations.value.firstOrNull { it.genre == "pl-focus" } }
        assertTrue(focus.isOnDemand)
        // An on-demand station's stream URL points at its current track, index 0 here.
        assertEquals("/stream/pl-focus?track=0", focus.currentStreamUrl)
        assertFalse(StationStore.stations.value.first { it.genre == "tehran-pop" }.isOnDemand)
    }

    @Test
    fun signUpByCodeSendsTheTokenAndLoginRefusesAWrongPassword() = runBlocking {
        val session = AuthStore.telegramInitSignup("user${System.nanoTime()}", "secret1", null).sessionId!!
        // runCatching keeps the refusal so its message can be checked, and the account stays
        // signed out afterwards.
        val wrong = runCatching { AuthStore.telegramVerifySignup(session, "000000") }.exceptionOrNull()!!
        assertEquals("The code is wrong", ApiClient.errorMessage(wrong))
        assertFalse(AuthStore.isAuthed)

        val name = signUp()
        assertEquals(name, ApiClient.api.me().data?.user?.username)
        AuthStore.logout()
        // After logout, me() is refused with HTTP 401.
        assertEquals(401, (runCatching { ApiClient.api.me() }.exceptionOrNull() as HttpException).code())
        assertTrue(runCatching { AuthStore.login(name, "wrong") }.isFailure)
        assertFalse(AuthStore.isAuthed)
        AuthStore.login(name, "secret1")
        assertEquals(name, AuthStore.user.value?.username)
    }

    @Test
    fun passwordResetByCode() = runBlocking {
        val name = signUp()
        AuthStore.logout()
        val session = AuthStore.telegramForgotPassword(name).sessionId!!
        // Resetting with the code signs the user in, and afterwards the old password is refused.
        AuthStore.telegramResetPassword(session, codes.poll(5, TimeUnit.SECONDS)!!, "secret2")
        assertTrue(AuthStore.isAuthed)
        AuthStore.logout()
        assertTrue(runCatching { AuthStore.login(name, "secret1") }.isFailure)
        AuthStore.login(name, "secret2")
        assertTrue(AuthStore.isAuthed)
    }

    @Test
    fun playlistCreatedRenamedFilledAndDeleted() = runBlocking {
        signUp()
        val id = AuthStore.createPlaylist("Road").id
        AuthStore.updatePlaylist(id, "Road trip", "long drives")
        AuthStore.addToPlaylist(id, station("pl-workout"))
        // Both the rename and the added station show in the store's list: one playlist, titled
        // Road trip, with one track.
        assertEquals(listOf("Road trip" to 1), AuthStore.playlists.value.map { it.title to it.trackCount })
        assertEquals("Night Drive", ApiClient.api.playlist(id).data?.tracks?.single()?.title)
        // The playlist is deleted through the API directly, so refreshLibrary is needed before the
        // store's list shows it gone.
        ApiClient.api.deletePlaylist(id)
        AuthStore.refreshLibrary()
        assertTrue(AuthStore.playlists.value.isEmpty())
    }

    @Test
    fun favouriteToggled() = runBlocking {
        signUp()
        val live = station("city-jazz")
        // Toggling twice first adds the live station's current track to favourites, then removes
        // it.
        AuthStore.toggleFavorite(live)
        assertEquals("Blue Avenue", AuthStore.favoritesStation.tracks?.single()?.title)
        AuthStore.toggleFavorite(live)
        assertTrue(AuthStore.favoritesStation.tracks.isNullOrEmpty())
    }

    @Test
    fun trackDownloadedOfflineAndFoundAgainButRefusedSignedOut() = runBlocking {
        val playlist = station("pl-focus")
        // Signed out, download returns a failed Result instead of throwing.
        assertTrue(OfflineStore.download(playlist.currentTrack!!, playlist).isFailure)
        signUp()
        val saved = OfflineStore.download(playlist.currentTrack!!, playlist).getOrThrow()
        assertTrue(OfflineStore.isDownloaded(playlist.currentTrack, playlist))
        // The first four bytes of the saved file must spell RIFF.
        assertEquals("RIFF", OfflineStore.getFile(saved.trackId)!!.readBytes().decodeToString(0, 4))
        assertEquals(saved, OfflineStore.tracks.value.single { it.trackId == saved.trackId })
    }

    @Test
    fun artistSearchedAndLoaded() = runBlocking {
        val profile = ArtistStore.findOrSearchArtist("Kasra")!!
        assertEquals("dj-kasra", profile.id)
        assertEquals("Pulse", profile.latestRelease?.title)
        assertEquals(2, profile.albums?.single()?.tracks?.size)
        // An unknown id gives null, not an exception.
        assertNull(ArtistStore.getArtistProfile("nobody"))
    }

    @Test
    fun lyricsFoundForTheStationsTrack() = runBlocking {
        val live = station("tehran-pop")
        val lyrics = ApiClient.api.lyrics(live.genre, live.displayTrackTitle, live.displayArtist, null).data!!
        assertEquals(listOf(0.0, 6.5, 13.0), lyrics.lines?.map { it.time })
        // For a title the backend has no lyrics for, a response still arrives, with found set to
        // false.
        assertFalse(ApiClient.api.lyrics(live.genre, "Unknown", null, null).data!!.found!!)
    }

    @Test
    fun notificationFetchedBySync() {
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The notification posted by the sync is awaited by its title in the shadow
        // NotificationManager.
        NotificationSyncManager.checkNow(context)
        await { notifications.allNotifications.firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "New release" } }
    }
}
