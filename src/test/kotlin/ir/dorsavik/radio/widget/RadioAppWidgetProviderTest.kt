package ir.dorsavik.radio.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import ir.dorsavik.radio.R
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.player.playlist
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
        MediaHost.idle()
        press(RadioAppWidgetProvider.ACTION_PLAY_PAUSE)
        assertFalse(RadioPlayer.isPlaying.value)
    }

    @Test
    fun theBadgeCountsTheWrappedTrack() {
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        val id = widgets.createWidget(RadioAppWidgetProvider::class.java, R.layout.widget_radio_player)
        RadioPlayer.select(playlist(index = 4))
        RadioAppWidgetProvider.updateAllWidgets(context)

        val badge = { widgets.getViewFor(id).findViewById<TextView>(R.id.widget_badge)!!.text.toString() }
        // The update is built off the main thread and pushed on it.
        for (i in 1..100) {
            MediaHost.idle()
            if (badge().isNotEmpty()) break
            Thread.sleep(20)
        }
        assertEquals("TRACK 2 / 3", badge())
    }
}
