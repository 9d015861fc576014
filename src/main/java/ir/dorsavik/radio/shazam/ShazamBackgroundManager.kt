package ir.dorsavik.radio.shazam

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ir.dorsavik.radio.R
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.ShazamTrack
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Manages the entire lifecycle of background Shazam recognition:
 * recording -> upload for recognition -> showing result notification.
 */
object ShazamBackgroundManager {

    const val CHANNEL_ID = "shazam_recognition_channel"
    const val NOTIFICATION_ID = 8842

    private var currentJob: Job? = null
    /** Counts the runs started, so a cancelled run's ending cannot touch a later run's state. */
    @Volatile
    private var runs = 0
    private var recorder: ShazamAudioRecorder? = null

    @Volatile
    var isRunning = false
        private set

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts the recording and recognition pipeline.
     *
     * @param context The context
     * @param onComplete A callback invoked when the process finishes (success, error or cancellation)
     */
    fun start(context: Context, onComplete: (() -> Unit)? = null) {
        // A call made while a run is active is dropped without invoking its onComplete. The flag
        // is set before any work so a second tap cannot start a parallel pipeline.
        if (isRunning) return

        isRunning = true
        val run = ++runs
        val applicationContext = context.applicationContext

        // 1. Create channel and display notification "در حال شنیدن و ضبط موزیک در حال پخش..."
        createNotificationChannel(applicationContext)
        showListeningNotification(applicationContext)

        // 2. Hold a WakeLock to prevent the CPU/Mic from putting the device to sleep
        val powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        // The 6 s timeout means the lock releases itself even if recording hangs or the release
        // calls below never run.
        val wakeLock = powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dorsavik:shazam_record")
        // Safety timeout slightly longer than the 4.5s recording limit
        wakeLock?.acquire(6_000L)

        // The SupervisorJob keeps the scope usable after a failed run. IO threads are used because
        // recording and upload block.
        currentJob = appScope.launch {
            try {
                // One recorder, built from the application context, is reused across runs so
                // cancel() can reach it.
                if (recorder == null) {
                    recorder = ShazamAudioRecorder(applicationContext)
                }

                // 3. Record ~4.5 seconds snippet
                val wavBytes = recorder!!.recordSnippet(4_500L)

                // Release WakeLock as soon as standard recording is complete
                try {
                    // Released before the upload so the network wait does not keep the CPU awake.
                    // The isHeld check avoids a second release in finally.
                    if (wakeLock?.isHeld == true) {
                        wakeLock.release()
                    }
                } catch (re: Exception) {
                    // Ignore
                }

                // 4. Update notification to show "در حال جستجو و شناسایی آهنگ با شزم..."
                showProcessingNotification(applicationContext)

                // 5. Upload and get audio recognition response from the backend
                val requestBody = wavBytes.toRequestBody("audio/wav".toMediaTypeOrNull())
                val response = ApiClient.api.recognizeShazam(requestBody)

                // Both a 200 code and a non-null data field are required. Anything else shows the
                // server message, or a default text when none is given.
                if (response.code == 200 && response.data != null) {
                    val track = response.data
                    onTrackRecognized(applicationContext, track)
                } else {
                    val errMsg = response.message
                        ?: "آهنگی شناسایی نشد. لطفاً صدای موزیک را بیشتر کرده و دوباره امتحان کنید."
                    showErrorNotification(applicationContext, errMsg)
                }
            } catch (e: CancellationException) {
                // Cancelled; nothing to report, so the ongoing progress notification goes, unless a
                // later run has already posted its own.
                if (run == runs) NotificationManagerCompat.from(applicationContext).cancel(NOTIFICATION_ID)
            } catch (e: Exception) {
                // A blank message from errorMessage falls back to the generic connectivity text.
                val errMsg = ApiClient.errorMessage(e).ifBlank { "خطا در شناسایی آهنگ. لطفاً اتصال اینترنت را بررسی کنید." }
                showErrorNotification(applicationContext, errMsg)
            } finally {
                // This runs on every outcome, so a new start() is accepted after success, error or
                // cancellation. A run cancelled and already followed by a new one leaves the flag
                // to that run.
                if (run == runs) isRunning = false
                try {
                    if (wakeLock?.isHeld == true) {
                        wakeLock.release()
                    }
                } catch (e: Exception) {
                }
                // onComplete is called on an IO thread, not the main thread.
                onComplete?.invoke()
            }
        }
    }

    /**
     * Cancels any ongoing recording or request.
     */
    fun cancel() {
        // The flag is cleared at once, before the job's finally block runs.
        isRunning = false
        currentJob?.cancel()
        recorder?.cancel()
    }

    /**
     * Posts the Full-Screen Intent notification for the result popup,
     * and on Android 9 and below also launches the popup directly.
     */
    private fun onTrackRecognized(context: Context, track: ShazamTrack) {
        // Construct intent to launch our popup overlay
        val intent = Intent(context, ShazamOverlayActivity::class.java).apply {
            action = "ir.dorsavik.radio.ACTION_SHAZAM_RESULT"
            // NEW_TASK is required because the activity is started from a non-activity context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            putExtra("extra_title", track.title)
            putExtra("extra_artist", track.artist)
            putExtra("extra_genre", track.genre)
            putExtra("extra_artwork", track.artworkUrl)
            putExtra("extra_stream", track.streamUrl)
        }

        // The request code is the low 16 bits of the clock plus 2000, giving 2000..67535. For
        // example, 0x1234 gives 4660 + 2000 = 6660. A new code yields a separate PendingIntent
        // instead of overwriting an earlier result's extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            (System.currentTimeMillis() and 0xFFFF).toInt() + 2000,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Build notification (Full Screen Intent + high priority for heads-up popup)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_shazam_tile)
            .setContentTitle("🎵 ${track.title}")
            .setContentText(track.artist)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
            .setAutoCancel(true)
            .setOngoing(false)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .build()

        try {
            // Every stage posts under NOTIFICATION_ID, so each notification replaces the previous
            // one.
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        } catch (e: Throwable) {
            // Safe guard if something fails
        }

        // On Android 9 (API 28) and below, also launch the popup directly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                // Ignore launch failures
            }
        }
    }

    private fun showListeningNotification(context: Context) {
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_shazam_tile)
            .setContentTitle("شزم شایانیفای")
            .setContentText("در حال شنیدن و ضبط موزیک در حال پخش...")
            .setProgress(0, 0, true) // Indeterminate progress
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    private fun showProcessingNotification(context: Context) {
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_shazam_tile)
            .setContentTitle("شزم شایانیفای")
            .setContentText("در حال جستجو و شناسایی آهنگ با شزم...")
            .setProgress(0, 0, true) // Indeterminate progress
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    private fun showErrorNotification(context: Context, message: String) {
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_shazam_tile)
            .setContentTitle("شزم شایانیفای")
            .setContentText(message)
            .setAutoCancel(true)
            .setOngoing(false)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    private fun createNotificationChannel(context: Context) {
        // Channels exist only from API 26. IMPORTANCE_HIGH is what allows the heads-up display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "تشخیص هوشمند آهنگ (شزم)",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "نمایش نوتیفیکیشن وضعیت و نتیجه شناسایی آهنگ از کویک ستینگ"
                setShowBadge(true)
            }
            val manager = context.getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }
    }
}
