package ir.dorsavik.radio

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import ir.dorsavik.radio.notifications.NotificationSyncManager
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.shazam.ShazamOverlayActivity
import kotlinx.coroutines.flow.MutableSharedFlow

class MainActivity : ComponentActivity() {

    companion object {
        // Signal flag, cleared once read through consumeShazamRequest()
        var shouldOpenShazam: Boolean = false

        /**
         * Reading clears the flag, so each request is handled once and later calls return false
         * until it is set again.
         */
        fun consumeShazamRequest(): Boolean {
            val v = shouldOpenShazam
            shouldOpenShazam = false
            return v
        }

        /**
         * With replay of 1, a late collector still gets the last value. Up to three values are
         * held before emitters suspend.
         */
        val triggerShazamEvent = MutableSharedFlow<Boolean>(
            replay = 1,
            extraBufferCapacity = 2
        )

        const val ACTION_SHAZAM = "ir.dorsavik.radio.ACTION_SHAZAM"
    }

    private val notificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
        )

        // This runs before setContent, whose composition collects RadioPlayer.currentStation.
        RadioPlayer.ensureInitialized(this)

        // POST_NOTIFICATIONS is a runtime permission only from API 33. The result is ignored
        // either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        // Trigger an immediate notification sync
        NotificationSyncManager.checkNow(this)

        checkShazamIntent(intent)
        handleUrlIntent(intent)

        setContent(content = ComposableSingletonsMainActivity.lambda2)
    }

    override fun onResume() {
        super.onResume()
        // The UI counts as visible from onResume until onStop, so a paused but visible screen
        // still counts.
        RadioPlayer.setUiVisible(true)
    }

    override fun onStop() {
        super.onStop()
        RadioPlayer.setUiVisible(false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of getIntent() return this newest intent.
        setIntent(intent)

        checkShazamIntent(intent)
        handleUrlIntent(intent)
    }

    private fun handleUrlIntent(intent: Intent?) {
        // "extra_url" wins over "url" when both are present.
        val urlToOpen = intent?.getStringExtra("extra_url") ?: intent?.getStringExtra("url")
        // Only http and https links are opened; other schemes are ignored.
        if (!urlToOpen.isNullOrBlank() && (urlToOpen.startsWith("http://") || urlToOpen.startsWith("https://"))) {
            try {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen))
                browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(browserIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun checkShazamIntent(intent: Intent?) {
        // && binds tighter than ||, so the scheme and host must both match.
        val isShazam = intent?.action == ACTION_SHAZAM ||
            intent?.getBooleanExtra("extra_shazam", false) == true ||
            intent?.data?.scheme == "dorsavik" && intent?.data?.host == "shazam"

        if (isShazam) {
            val overlayIntent = Intent(this, ShazamOverlayActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            }
            startActivity(overlayIntent)
        }
    }
}
