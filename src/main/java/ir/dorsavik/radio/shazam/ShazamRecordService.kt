package ir.dorsavik.radio.shazam

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import ir.dorsavik.radio.R
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.ShazamTrack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Foreground service that records a short audio snippet for Shazam recognition
 * and posts the result as a notification.
 */
class ShazamRecordService : Service() {

    /**
     * NOTIFICATION_ID is shared by the listening, searching and result notifications, so each post
     * replaces the previous one instead of stacking.
     */
    companion object {
        const val CHANNEL_ID = "shazam_recognition_channel"
        const val NOTIFICATION_ID = 8842
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the whole scope. Dispatchers.IO is
     * used because recording and the network call block.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var recorder: ShazamAudioRecorder? = null
    private var recordJob: Job? = null
    /** The start whose recording runs now; only its job ends the service. */
    @Volatile
    private var latestStartId = 0

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This is checked before startForeground, because a microphone-type foreground service
        // cannot be started without RECORD_AUDIO on recent Android versions.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            stopSelf()
            return START_NOT_STICKY
        }

        // Show the foreground listening notification right away
        val notification = buildListeningNotification()
        // Any rejection of startForeground is caught, and the service stops instead of crashing
        // the process.
        try {
            // The microphone type is passed only from API 29, where foreground service types
            // exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(
                    this, 
                    NOTIFICATION_ID, 
                    notification, 
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                )
            } else startForeground(NOTIFICATION_ID, notification)
        } catch (e: Throwable) {
            Log.e("ShazamRecordService", "startForeground rejected", e)
            stopSelf()
            return START_NOT_STICKY
        }

        // Run the recording logic
        startRecording(startId)

        // Every exit returns START_NOT_STICKY, so the system never restarts the service with a
        // null intent after killing it mid-recording.
        return START_NOT_STICKY
    }

    private fun startRecording(startId: Int) {
        // Cancels a recording still running from an earlier start command, so only one snippet is
        // captured at a time. The new start is recorded first, so the cancelled job sees it.
        latestStartId = startId
        recordJob?.cancel()
        recordJob = serviceScope.launch {
            try {
                // The recorder is created once and reused on later starts. onDestroy cancels it.
                val rec = recorder ?: ShazamAudioRecorder(applicationContext).also { recorder = it }

                // Record a 5.5 second snippet
                val snippet = rec.recordSnippet(5500L)

                // Posting under NOTIFICATION_ID swaps the text while the service stays in the
                // foreground.
                updateNotificationText("در حال جستجو و شناسایی آهنگ با شزم...")

                // Submit to backend API
                val requestBody = snippet.toRequestBody("audio/wav".toMediaTypeOrNull())
                val envelope = ApiClient.api.recognizeShazam(requestBody)

                // Only code 200 with non-null data counts as a match. Anything else shows the
                // server message, or the default text when it is null.
                if (envelope.code == 200 && envelope.data != null) {
                    val track = envelope.data
                    onTrackRecognized(track)
                } else {
                    val msg = envelope.message ?: "آهنگی شناسایی نشد. لطفاً صدای موزیک را بیشتر کرده و دوباره امتحان کنید."
                    showResultNotification("شزم شایانیفای", msg, null)
                }
            } catch (e: CancellationException) {
                // Cancelled by a later start or by onDestroy; nothing to report
            } catch (e: Exception) {
                // A blank error message falls back to the generic connectivity text.
                val errorMsg = ApiClient.errorMessage(e).takeIf { it.isNotBlank() } ?: "خطا در شناسایی آهنگ. لطفاً اینترنت را بررسی کنید."
                showResultNotification("شزم شایانیفای", errorMsg, null)
            } finally {
                // A job cancelled by a later start leaves the service to that start's recording.
                if (startId == latestStartId) {
                    // Detach so the result notification stays visible after the service stops
                    stopForeground(Service.STOP_FOREGROUND_DETACH)
                    // This runs on success, failure and cancellation alike, so the service never
                    // outlives the latest attempt.
                    stopSelf(startId)
                }
            }
        }
    }

    private fun onTrackRecognized(track: ShazamTrack) {
        // Prepare our overlay activity intent to display the element
        val overlayIntent = Intent(this, ShazamOverlayActivity::class.java).apply {
            action = "ir.dorsavik.radio.ACTION_SHAZAM_RESULT"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            putExtra("extra_title", track.title)
            putExtra("extra_artist", track.artist)
            putExtra("extra_genre", track.genre)
            putExtra("extra_artwork", track.artworkUrl)
            putExtra("extra_stream", track.streamUrl)
        }

        // The low 16 bits of the clock plus 2000 give a code in 2000..67535. Successive results
        // usually get distinct PendingIntents rather than overwriting the previous one's extras.
        val requestCode = (System.currentTimeMillis() and 0xFFFF).toInt() + 2000
        val pendingIntent = PendingIntent.getActivity(
            this,
            requestCode,
            overlayIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Post a high-priority result notification with a full-screen intent
        showResultNotification(
            title = "🎵 ${track.title}",
            text = track.artist,
            pi = pendingIntent
        )

        // Below Android 10 (API 29), starting an activity from the background is generally permitted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                startActivity(overlayIntent)
            } catch (_: Exception) {
                // Ignore, we have already set the full-screen notification.
            }
        }
    }

    private fun buildListeningNotification(): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_shazam_tile)
            .setContentTitle("شزم شایانیفای")
            .setContentText("در حال شنیدن و ضبط موزیک در حال پخش...")
            .setProgress(0, 0, true)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
    }

    private fun updateNotificationText(text: String) {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_shazam_tile)
            .setContentTitle("شزم شایانیفای")
            .setContentText(text)
            .setProgress(0, 0, true)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        // A failure to post is swallowed so the recording and recognition flow carries on.
        runCatching {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification)
        }
    }

    private fun showResultNotification(title: String, text: String, pi: PendingIntent?) {
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_shazam_tile)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setOngoing(false)
            .setPriority(NotificationCompat.PRIORITY_MAX)

        if (pi != null) {
            builder.setContentIntent(pi)
            // The same PendingIntent is both the tap action and the full-screen intent, so the
            // overlay opens either way.
            builder.setFullScreenIntent(pi, true)
        }

        runCatching {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build())
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "تشخیص هوشمند آهنگ (شزم)"
            val descriptionText = "نمایش نوتیفیکیشن وضعیت و نتیجه شناسایی آهنگ از کویک ستینگ"
            // IMPORTANCE_HIGH is needed for heads-up and full-screen display. The app cannot
            // change it once the channel has been created.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
                setShowBadge(true)
            }
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels both the pending work and the recorder when the service is destroyed.
        recordJob?.cancel()
        recorder?.cancel()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
