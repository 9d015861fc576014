package ir.dorsavik.radio.shazam

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.core.view.WindowCompat
import ir.dorsavik.radio.data.models.ShazamTrack
import ir.dorsavik.radio.ui.theme.DorsavikRadioTheme

/** Transparent overlay activity hosting the Shazam screen. */
class ShazamOverlayActivity : ComponentActivity() {

    /**
     * Created in onCreate and cancelled in onDestroy; it is non-null everywhere in between.
     */
    private var recorder: ShazamAudioRecorder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fully transparent window background
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setBackgroundColor(Color.TRANSPARENT)

        // Lets the overlay draw behind the system bars, so with the transparent window nothing
        // opaque frames it.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        recorder = ShazamAudioRecorder(this)

        // A track is preloaded only when both title and artist are present and non-blank
        val preloadedTrack = intent.getStringExtra("extra_title")?.takeIf { it.isNotBlank() }?.let { title ->
            val artist   = intent.getStringExtra("extra_artist")?.takeIf { it.isNotBlank() } ?: return@let null
            val artwork  = intent.getStringExtra("extra_artwork")
            val genre    = intent.getStringExtra("extra_genre")
            val stream   = intent.getStringExtra("extra_stream")
            ShazamTrack(title = title, artist = artist, genre = genre, artworkUrl = artwork, streamUrl = stream)
        }

        setContent {
            DorsavikRadioTheme {
                // Keyed on the activity so the same lambda instance survives recompositions.
                val dismissAction = remember(this) { {
                    finishAndRemoveTask()
                    overridePendingTransition(0, 0)
                } }
                // The recorder was assigned before setContent, so the non-null assertion holds
                // here.
                ShazamOverlayScreen(
                    recorder = recorder!!,
                    preloadedTrack = preloadedTrack,
                    onDismiss = dismissAction
                )
            }
        }
    }

    /**
     * Overridden so every finish path, not only dismissAction, removes the task and suppresses the
     * exit transition.
     */
    override fun finish() {
        // Skip the exit animation
        finishAndRemoveTask()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    override fun onPause() {
        super.onPause()
        // The recorder is released in onDestroy, not here
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers destruction before the recorder was assigned.
        recorder?.cancel()
    }
}
