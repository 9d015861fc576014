/*
 * Tests the home-screen widget provider against the player singleton. Button presses go straight
 * to onReceive with the provider's action constants, and each one must move or pause the player.
 * Widget views are read through the Robolectric shadow of the AppWidgetManager tied to the
 * player's own context, and the until helper polls while idling the media host, since updates are
 * built off the main thread. The last test holds back a slow artwork response to check that an
 * older update finishing late does not overwrite a newer badge.
 */
package ir.dorsavik.radio.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import ir.dorsavik.radio.R
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.player.playlist
import ir.dorsavik.radio.shazam.until
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioAppWidgetProviderTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Calls onReceive directly with an explicit intent, so no broadcast dispatch is involved.
     */
    private fun press(action: String) =
        RadioAppWidgetProvider().onReceive(context, Intent(context, RadioAppWidgetProvider::class.java).setAction(action))

    @Before
    fun setUp() {
        MediaHost.start()
        RadioPlayer.ensureInitialized(context)
    }

    @Test
    fun theButtonsDriveThePlayer() {
        RadioPlayer.select(playlist(index = 0))
        MediaHost.idle()

        press(RadioAppWidgetProvider.ACTION_NEXT)
        assertEquals(1, RadioPlayer.currentStation.value!!.normalizedIndex)
        press(RadioAppWidgetProvider.ACTION_PREV)
        assertEquals(0, RadioPlayer.currentStation.value!!.normalizedIndex)
        // Idling before the toggle lets playback start, so the press pauses the player instead of
        // starting it.
        MediaHost.idle()
        press(RadioAppWidgetProvider.ACTION_PLAY_PAUSE)
        assertFalse(RadioPlayer.isPlaying.value)
    }

    @Test
    fun theBadgeCountsTheWrappedTrack() {
        val widgets = playerWidgets()
        val id = widgets.createWidget(RadioAppWidgetProvider::class.java, R.layout.widget_radio_player)
        // Index 4 in a three-track playlist wraps to 4 mod 3 = 1, the second track, so the badge
        // must read TRACK 2 / 3.
        RadioPlayer.select(playlist(index = 4))

        val badge = { widgets.getViewFor(id).findViewById<TextView>(R.id.widget_badge)!!.text.toString() }
        // The update is built off the main thread and pushed on it.
        until { MediaHost.idle(); badge().isNotEmpty() }
        assertEquals("TRACK 2 / 3", badge())
    }

    @Test
    fun anEarlierUpdateWithSlowArtworkLeavesTheNewerOneShown() {
        // asked trips when the artwork request arrives, gate holds back the response, and answered
        // trips once the 404 has been sent.
        val asked = CountDownLatch(1)
        val gate = CountDownLatch(1)
        val answered = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                asked.countDown()
                gate.await()
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
                answered.countDown()
            }
            start()
        }
        val widgets = playerWidgets()
        val id = widgets.createWidget(RadioAppWidgetProvider::class.java, R.layout.widget_radio_player)
        val badge = { widgets.getViewFor(id).findViewById<TextView>(R.id.widget_badge)!!.text.toString() }
        try {
            RadioPlayer.select(playlist(index = 0).copy(artworkUrl = "http://127.0.0.1:${server.address.port}/slow.png"))
            // The first update is now blocked waiting for its artwork.
            until { MediaHost.idle(); asked.count == 0L }
            RadioPlayer.select(playlist(index = 1))
            // The newer selection's badge shows while the older update is still held.
            until { MediaHost.idle(); badge() == "TRACK 2 / 3" }

            gate.countDown()
            until { MediaHost.idle(); answered.count == 0L }
            // About half a second of idling gives the late update time to be pushed before the
            // badge is checked again.
            repeat(25) { MediaHost.idle(); Thread.sleep(20) }
            assertEquals("TRACK 2 / 3", badge())
        } finally {
            // Opening the gate again keeps the server's handler from blocking forever if the test
            // fails early.
            gate.countDown()
            server.stop(0)
        }
    }

    /**
     * The widgets of the context the player was first set up with, which it updates on every
     * change; a later test's application is another context.
     */
    private fun playerWidgets() = shadowOf(AppWidgetManager.getInstance(
        RadioPlayer.javaClass.getDeclaredField("appContext").apply { isAccessible = true }.get(RadioPlayer) as Context
    ))
}
