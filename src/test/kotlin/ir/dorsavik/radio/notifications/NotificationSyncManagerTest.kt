/*
 * Feeds a ready-made NotificationsResponse to handleResult, with no network involved, then
 * inspects Robolectric's notification manager and the sync preferences. One notification is
 * expected per item, each opening MainActivity with its url, and the server time is saved under
 * since.
 */
package ir.dorsavik.radio.notifications

import androidx.test.core.app.ApplicationProvider
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import ir.dorsavik.radio.data.models.NotificationItem
import ir.dorsavik.radio.data.models.NotificationsResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationSyncManagerTest {
    @Test
    fun eachItemIsPostedAndOpensItsUrl() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        NotificationSyncManager.handleResult(context, NotificationsResponse(
            data = listOf(
                NotificationItem("n1", "New album", "Out now", url = "https://example.org/a"),
                NotificationItem("n2", "Live show", "Tonight", url = "https://example.org/b"),
            ),
            serverTime = 1700000000.5,
        ))

        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(2, posted.size)
        // Looked up by title, because the test does not assert the order of posted notifications.
        val first = posted.first { shadowOf(it).contentTitle == "New album" }
        assertEquals("Out now", shadowOf(first).contentText)
        // The content intent's saved Intent shows the target activity and the extra_url it
        // carries.
        val tap = shadowOf(first.contentIntent).savedIntent
        assertEquals("ir.dorsavik.radio.MainActivity", tap.component?.className)
        assertEquals("https://example.org/a", tap.getStringExtra("extra_url"))
        val since = context.getSharedPreferences("notification_sync", Context.MODE_PRIVATE).getString("since", null)
        // The time is stored as text and parses back to exactly 1700000000.5, with the fraction
        // kept.
        assertEquals(1700000000.5, since!!.toDouble(), 0.0)
    }
}
