/*
 * Plays stations through RadioPlayer on Robolectric's simulated media host. Each test selects a
 * station and then checks the player's state flows, the host player's data source and state, and
 * side effects in HistoryStore and OfflineStore. MediaHost.idle runs the host's preparation
 * callbacks on the main looper, so checks on the started state come after it.
 */
package ir.dorsavik.radio.player

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.HistoryStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class RadioPlayerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The host sees absolute URLs, so expected sources go through the same ApiClient.absolute
     * mapping applied to the tracks' paths.
     */
    private fun source(path: String) = DataSource.toDataSource(ApiClient.absolute(path))

    @Before
    fun setUp() {
        // The host listener is set before any selection, so each new host player is captured, and
        // history is cleared so that each test sees only its own plays.
        MediaHost.start()
        RadioPlayer.ensureInitialized(context)
        HistoryStore.init(context)
        HistoryStore.clear()
    }

    @Test
    fun selectingAStationPlaysItsTrackAndRecordsIt() {
        // Index 1 is the second track, so the source is /media/2.mp3 and history holds Song 2.
        RadioPlayer.select(playlist(index = 1))
        MediaHost.idle()

        assertTrue(RadioPlayer.isPlaying.value)
        assertEquals(ShadowMediaPlayer.State.STARTED, MediaHost.last!!.state)
        assertEquals(source("/media/2.mp3"), MediaHost.last!!.dataSource)
        assertEquals(listOf("Song 2"), HistoryStore.entries().map { it.title })
    }

    @Test
    fun nextAndPreviousWrapWithinTheTracks() {
        RadioPlayer.select(playlist(index = 2))
        // From index 2 of 3, next wraps to 0.
        RadioPlayer.nextTrack()
        assertEquals(0, RadioPlayer.currentStation.value!!.normalizedIndex)

        // Two steps back from 0 go to 2 and then to 1, which plays /media/2.mp3.
        RadioPlayer.prevTrack()
        RadioPlayer.prevTrack()
        MediaHost.idle()
        assertEquals(1, RadioPlayer.currentStation.value!!.normalizedIndex)
        assertEquals(source("/media/2.mp3"), MediaHost.last!!.dataSource)
    }

    @Test
    fun playPauseStopsAndResumesTheTrack() {
        RadioPlayer.select(playlist(index = 0))
        MediaHost.idle()

        RadioPlayer.togglePlayPause()
        assertFalse(RadioPlayer.isPlaying.value)
        assertEquals(ShadowMediaPlayer.State.PAUSED, MediaHost.last!!.state)

        RadioPlayer.togglePlayPause()
        assertTrue(RadioPlayer.isPlaying.value)
        assertEquals(ShadowMediaPlayer.State.STARTED, MediaHost.last!!.state)
    }

    @Test
    fun aLiveStationIsLiveAndHasNoTracksToStepThrough() {
        // A live station has a stream URL and no tracks: its elapsedSeconds becomes baseElapsed,
        // and nextTrack leaves it unchanged.
        val live = Station(genre = "jazz", streamUrl = "/stream/jazz", elapsedSeconds = 42.0)
        RadioPlayer.select(live)
        RadioPlayer.nextTrack()

        assertTrue(RadioPlayer.isLive.value)
        assertEquals(42.0, RadioPlayer.baseElapsed, 0.0)
        assertEquals(live, RadioPlayer.currentStation.value)
        assertEquals(source("/stream/jazz"), MediaHost.last!!.dataSource)
    }

    @Test
    fun aSongsaraStationGetsItsTracksBeforeItPlays() {
        OfflineStore.init(context)
        // The station arrives with no tracks. The loop idles the main looper and polls every 20
        // ms, up to 250 times, until the fetched tracks make it on-demand.
        RadioPlayer.select(Station(genre = "pl-rainy-day", source = "songsara"))
        // The tracks come from the backend stand-in and arrive on the main thread.
        for (i in 1..250) {
            MediaHost.idle()
            if (RadioPlayer.currentStation.value!!.isOnDemand) break
            Thread.sleep(20)
        }

        val station = RadioPlayer.currentStation.value!!
        assertTrue(station.tracks!!.isNotEmpty())
        // The fetched tracks are cached offline under the station's genre.
        assertEquals(station.tracks, OfflineStore.getCachedStationTracks("pl-rainy-day"))
        assertEquals(source(station.currentStreamUrl!!), MediaHost.last!!.dataSource)
    }

    @Test
    fun aDownloadedTrackPlaysFromItsFile() {
        OfflineStore.init(context)
        // With a file written for trackId t-1, the player opens that file's path rather than the
        // track's streamUrl.
        val file = OfflineStore.getFile("t-1")!!.apply { writeBytes(ByteArray(16)) }
        val track = PlaylistTrack(trackId = "t-1", title = "Kept", streamUrl = "/media/kept.mp3")

        RadioPlayer.select(Station(genre = "mix", tracks = listOf(track)))

        assertEquals(DataSource.toDataSource(file.absolutePath), MediaHost.last!!.dataSource)
    }

    @Test
    fun aSourceTheHostCannotOpenLeavesThePlayerStopped() {
        // The host throws IOException when asked to open this source, and select then leaves
        // isPlaying false.
        ShadowMediaPlayer.addException(source("/media/broken.mp3"), IOException("unreadable"))
        val track = PlaylistTrack(title = "Broken", streamUrl = "/media/broken.mp3")

        RadioPlayer.select(Station(genre = "mix", tracks = listOf(track)))

        assertFalse(RadioPlayer.isPlaying.value)
    }
}
