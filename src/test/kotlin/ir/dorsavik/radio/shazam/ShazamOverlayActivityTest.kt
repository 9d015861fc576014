/*
 * Opens ShazamOverlayActivity as MainActivity does for the shazam deep link, then checks
 * recognition, the Telegram download request and the play-in-app action. launch collects every
 * activity that MainActivity started and relaunches the overlay's intent through ActivityScenario.
 * The Telegram request is observed through the telegram-bot java.util.logging logger. A second
 * test starts without the microphone and shows that granting it leads to recognition.
 */
package ir.dorsavik.radio.shazam

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import ir.dorsavik.radio.MainActivity
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import java.util.concurrent.LinkedBlockingQueue
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The overlay as MainActivity opens it for dorsavik://shazam: no track given, so it listens. */
@RunWith(RobolectricTestRunner::class)
class ShazamOverlayActivityTest {
    /**
     * An empty rule, since ActivityScenario launches the activities and the rule only reads their
     * compose tree.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = Microphone.reset()

    private fun launch(): ActivityScenario<ShazamOverlayActivity> {
        val app = RuntimeEnvironment.getApplication()
        // The deep link reaches MainActivity as an ACTION_VIEW intent.
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("dorsavik://shazam"), app, MainActivity::class.java))
        // Drains started activities until nextStartedActivity returns null. single then fails
        // unless exactly one intent targets the overlay.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        return ActivityScenario.launch(started.single { it.component?.className == ShazamOverlayActivity::class.java.name })
    }

    private fun waitForText(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun itRecognisesWhatPlaysAndOpensTheTrackInTheApp() {
        MediaHost.start()
        Microphone.allow()
        Microphone.hears("/stream/pl-focus?track=0")
        launch().use {
            waitForText("Mahtab")
            compose.onNodeWithText("Mina Tavakoli").assertExists()

            // The Telegram button asks the backend for the track's download token; the stand-in
            // gives no bot link to open, so the overlay stays.
            val bot = Logger.getLogger("telegram-bot")
            // Collects the messages logged by the telegram-bot logger while the button is pressed.
            val asked = LinkedBlockingQueue<String>()
            val handler = object : Handler() {
                override fun publish(record: LogRecord) { asked += record.message }
                override fun flush() = Unit
                override fun close() = Unit
            }
            // Attached only around the click and removed afterwards, so later log output is not
            // captured.
            bot.addHandler(handler)
            compose.onNodeWithText("دانلود در تلگرام").performClick()
            // The label comes back once the answer is handled.
            compose.waitUntil(10_000) { asked.isNotEmpty() && compose.onAllNodes(hasText("دانلود در تلگرام")).fetchSemanticsNodes().isNotEmpty() }
            bot.removeHandler(handler)
            // Exactly one request was logged, naming the recognised track.
            assertTrue(asked.single().endsWith(" for Mahtab"))
            // No activity opens, since no link came back.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

            // Playing in the app selects the track's station in RadioPlayer, and idle then lets
            // the host prepare it.
            compose.onNodeWithText("پخش در شایانیفای").performClick()
            MediaHost.idle()

            assertEquals("Mahtab", RadioPlayer.currentStation.value?.displayTrackTitle)
            // The same stream path that the microphone heard.
            assertEquals("/stream/pl-focus?track=0", RadioPlayer.currentStation.value?.currentStreamUrl)
            // The app comes up on its own, without the Shazam request that would open this overlay again.
            val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(MainActivity::class.java.name, opened.component?.className)
            assertNull(opened.action)
            assertFalse(opened.getBooleanExtra("extra_shazam", false))
        }
    }

    @Test
    fun grantingTheMicrophoneStartsListening() {
        // Denied first, with the audio set up in advance so that listening can begin once the
        // permission is granted.
        Microphone.allow(granted = false)
        Microphone.hears("/stream/pl-focus?track=2")
        launch().use { scenario ->
            compose.onNodeWithText("اعطای مجوز").performClick()
            // Granted in the shadow application before the result is delivered, so a later
            // permission check passes.
            Microphone.allow()
            scenario.onActivity {
                val request = shadowOf(it).lastRequestedPermission
                // Delivers the grant as the result of the overlay's last permission request.
                it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            }
            // Slow Rain appears only if granting started listening.
            waitForText("Slow Rain")
        }
    }
}
