package ir.dorsavik.radio.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ir.dorsavik.radio.R
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.NotificationItem
import ir.dorsavik.radio.data.models.NotificationsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Asks the backend for notifications newer than the last server time seen and posts each one.
 * A tap opens MainActivity with the item's url. While the process lives, the check repeats
 * every [INTERVAL_MS].
 */
object NotificationSyncManager {
    private const val PREFS = "notification_sync"
    private const val KEY_SINCE = "since"
    private const val CHANNEL_ID = "dorsavik_notifications"
    private const val INTERVAL_MS = 15 * 60 * 1000L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val handler = Handler(Looper.getMainLooper())
    private var appContext: Context? = null

    private val repeatCheck = object : Runnable {
        override fun run() {
            appContext?.let { checkNow(it) }
            handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun init(context: Context) {
        if (appContext != null) return
        appContext = context.applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "اعلان\u200cها", NotificationManager.IMPORTANCE_DEFAULT)
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
        handler.postDelayed(repeatCheck, INTERVAL_MS)
    }

    /** A failed request is dropped; the same since is asked again next time. */
    fun checkNow(context: Context) {
        val app = context.applicationContext
        scope.launch {
            val since = prefs(app).getString(KEY_SINCE, null)?.toDoubleOrNull() ?: 0.0
            runCatching { ApiClient.api.getLatestNotifications(since) }
                .onSuccess { handleResult(app, it) }
        }
    }

    internal fun handleResult(context: Context, response: NotificationsResponse) {
        response.data.orEmpty().forEach { post(context, it) }
        response.serverTime?.let { prefs(context).edit().putString(KEY_SINCE, it.toString()).apply() }
    }

    private fun post(context: Context, item: NotificationItem) {
        // The launcher activity is MainActivity, which opens "extra_url" in the browser.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("extra_url", item.url)
        } ?: return
        // One id per item, so a repeated item replaces its notification and keeps its own url.
        val id = item.id.hashCode()
        val pendingIntent = PendingIntent.getActivity(
            context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(item.title)
            .setContentText(item.body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(id, notification)
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
