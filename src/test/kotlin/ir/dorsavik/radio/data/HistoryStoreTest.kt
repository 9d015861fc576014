/*
 * Records plays into HistoryStore, then runs init again on the same context. The entries must be
 * deduplicated by key, ordered most recent first, and reloaded from storage.
 */
package ir.dorsavik.radio.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Both tracks share the genre, so the entry key is genre#index, for example mix#1 for the
     * second track.
     */
    private fun playlist(index: Int) = Station(
        genre = "mix",
        trackIndex = index,
        tracks = listOf(PlaylistTrack(title = "One", artist = "A"), PlaylistTrack(title = "Two", artist = "B")),
    )

    @Test
    fun replaysMoveToTheTopOnceAndSurviveARestart() {
        HistoryStore.init(context)
        HistoryStore.clear()

        // Recording 0, 1, 1, 0 leaves two entries: a repeat adds nothing new and moves its key to
        // the front, so after the last call mix#0 leads.
        HistoryStore.record(playlist(0))
        HistoryStore.record(playlist(1))
        HistoryStore.record(playlist(1))
        HistoryStore.record(playlist(0))

        assertEquals(listOf("One", "Two"), HistoryStore.entries().map { it.title })
        assertEquals(listOf("mix#0", "mix#1"), HistoryStore.entries().map { it.key })

        HistoryStore.init(context)
        assertEquals(listOf("One", "Two"), HistoryStore.entries().map { it.title })
        // The restored station keeps the track's title and artist and a stream path built from
        // genre and index.
        val last = HistoryStore.lastStation()!!
        assertEquals("One", last.displayTrackTitle)
        assertEquals("A", last.displayArtist)
        assertEquals("/stream/mix?track=0", last.streamUrl)
    }
}
