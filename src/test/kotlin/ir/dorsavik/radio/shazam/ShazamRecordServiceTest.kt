/*
 * Runs ShazamRecordService directly through Robolectric's ServiceController, with the microphone
 * granted and fed by Microphone. result() ignores the ongoing listening notification, so only a
 * finished recognition counts. One test follows a result from notification to overlay. The other
 * issues a second start while the first recording is blocked, and shows that the first is
 * cancelled while the second finishes.
 */
package ir.dorsavik.radio.shazam

import android.app.Notification
import android.app.NotificationManager
import android.media.AudioRecord
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The background recogniser the tile's path starts: it records, recognises and posts the result. */
@RunWith(RobolectricTestRunner::class)
class ShazamRecordServiceTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val notifications get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))

    @After
    fun tearDown() = Microphone.reset()

    /**
     * Both notifications share NOTIFICATION_ID; the ongoing flag tells the listening one apart
     * from the result.
     */
    private fun result() = notifications.getNotification(ShazamRecordService.NOTIFICATION_ID)
        ?.takeIf { it.flags and Notification.FLAG_ONGOING_EVENT == 0 }

    /**
     * Grants the microphone before create, so recording can start.
     */
    private fun start(): ServiceController<ShazamRecordService> {
        Microphone.allow()
        return Robolectric.buildService(ShazamRecordService::class.java).create()
    }

    @Test
    fun theResultIsPostedAndOpensTheOverlayWithTheTrack() {
        Microphone.hears("/stream/pl-workout?track=0")
        // Start id 1, and stopSelf marks the end of recording and recognition.
        val service = start().startCommand(0, 1).get()

        until { shadowOf(service).isStoppedBySelf }
        val posted = result()!!
        assertEquals("🎵 Night Drive", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("DJ Kasra", posted.extras.getString(Notification.EXTRA_TEXT))
        // The result notification is not left attached to the foreground state, so it stays after
        // the service stops.
        assertFalse(shadowOf(service).isLastForegroundNotificationAttached)

        // Tapped, the notification opens the overlay on the track, which records nothing more.
        val overlay = shadowOf(posted.contentIntent).savedIntent
        assertEquals(ShazamOverlayActivity::class.java.name, overlay.component?.className)
        // Opening the overlay from the notification shows Night Drive without recording again,
        // which leaves one AudioRecord in total.
        ActivityScenario.launch<ShazamOverlayActivity>(overlay).use {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Night Drive")).fetchSemanticsNodes().isNotEmpty() }
        }
        assertEquals(1, Microphone.records.size)
    }

    @Test
    fun aSecondStartRecordsOnAfterTheFirstIsCancelled() {
        val first = CountDownLatch(1)
        val second = CountDownLatch(1)
        // Each gate holds the reads of one recording: first for the first start and second for the
        // second.
        Microphone.hears("/stream/pl-workout?track=1", first, second)
        val controller = start().startCommand(0, 1)
        until { Microphone.records.size == 1 }
        // Start id 2 arrives while the first recording is blocked on its gate.
        controller.startCommand(0, 2)
        until { Microphone.records.size == 2 }

        // The first recording ends, cancelled; the second goes on and keeps the service.
        first.countDown()
        // Releasing the first gate lets the cancelled recording end and release its AudioRecord.
        until { Microphone.records[0].state == AudioRecord.STATE_UNINITIALIZED }
        // Gives the cancelled run half a second in which a wrongful stop or result would show up.
        Thread.sleep(500)
        val shadow = shadowOf(controller.get())
        assertFalse(shadow.isStoppedBySelf)
        assertFalse(shadow.isForegroundStopped)
        assertEquals(null, result())

        second.countDown()
        // The second recording finishes normally: the service stops itself, posts Pulse and
        // releases its recorder.
        until { shadow.isStoppedBySelf }
        assertEquals("🎵 Pulse", result()!!.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(Microphone.records[1].state == AudioRecord.STATE_UNINITIALIZED)
    }
}
