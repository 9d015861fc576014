/*
 * Follows the path from ShazamPermissionActivity through ShazamBubbleService, with overlay drawing
 * allowed and the microphone fed by Microphone. The first test checks that the bubble window
 * appears, starts ShazamRecordService, dims during a tapped recognition and posts the result under
 * ShazamBackgroundManager's notification id. The second blocks a recording's reads with a latch,
 * destroys the service mid-recording and shows that the listening notification is removed.
 */
package ir.dorsavik.radio.shazam

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.WindowManager
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The tile's way in: the permission screen starts the bubble, whose tap recognises in the background. */
@RunWith(RobolectricTestRunner::class)
class ShazamBubbleServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = Microphone.reset()

    @Test
    fun theBubbleComesUpRecognisingAndATapRecognisesAgain() {
        ShadowSettings.setCanDrawOverlays(true)
        Microphone.allow()
        Microphone.hears("/stream/pl-golden?track=1")

        // Drawing over other apps is allowed, so the permission screen only starts the bubble.
        Robolectric.buildActivity(ShazamPermissionActivity::class.java).create()
        val started = shadowOf(app).nextStartedService
        assertEquals(ShazamBubbleService::class.java.name, started.component?.className)
        // The service is built from the same intent the activity started, then created and given a
        // start command.
        val service = Robolectric.buildService(ShazamBubbleService::class.java, started).create().startCommand(0, 1).get()
        // Starting the bubble also starts the record service, so recognition begins before any
        // tap.
        assertEquals(ShazamRecordService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java))
        // The bubble is the only view added to the window manager.
        val bubble = windows.views.single()
        bubble.performClick()
        // Dimmed while the manager records and recognises, then lit again.
        assertEquals(0.5f, bubble.alpha)
        // Idles the main looper on each poll, because the bubble is lit again there after
        // recognition ends.
        until {
            shadowOf(Looper.getMainLooper()).idle()
            bubble.alpha == 1f
        }

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val posted = notifications.getNotification(ShazamBackgroundManager.NOTIFICATION_ID)!!
        // The result notification carries the recognised title with a note emoji in front.
        assertEquals("🎵 Paper Moon Cafe", posted.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun closingTheBubbleWhileItRecordsTakesTheListeningNotificationAway() {
        ShadowSettings.setCanDrawOverlays(true)
        Microphone.allow()
        val gate = CountDownLatch(1)
        // The gate holds the first recording's reads, so recording stays in progress until the
        // gate opens.
        Microphone.hears(null, gate)
        val controller = Robolectric.buildService(ShazamBubbleService::class.java).create().startCommand(0, 1)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(controller.get().getSystemService(WindowManager::class.java))
        windows.views.single().performClick()
        // An AudioRecord exists once recording has begun, and the listening notification is up by
        // then.
        until { Microphone.records.isNotEmpty() }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertNotNull(notifications.getNotification(ShazamBackgroundManager.NOTIFICATION_ID))

        // Destroyed while the reads are still blocked; opening the gate afterwards lets the
        // recording end.
        controller.destroy()
        gate.countDown()

        // The notification must be gone once the recording has unwound.
        until { notifications.getNotification(ShazamBackgroundManager.NOTIFICATION_ID) == null }
    }
}
