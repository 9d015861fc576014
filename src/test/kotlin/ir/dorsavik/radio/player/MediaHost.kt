package ir.dorsavik.radio.player

import android.os.Looper
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Robolectric's simulated media host, told that every source is a one-minute track that is ready
 * at once, and the last player the app made on it.
 */
object MediaHost {
    var last: ShadowMediaPlayer? = null

    fun start() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // The simulated equalizer reports a 0..0 dB range, which EqualizerManager would keep for
        // later tests: the host's players get no audio session to attach effects to.
        ShadowMediaPlayer.setCreateListener { player, shadow ->
            player.audioSessionId = 0
            last = shadow
        }
    }

    /** Runs what is due on the main thread, such as the host's end of preparation. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** An on-demand station of [count] tracks, "Song 1" at /media/1.mp3 and so on. */
fun playlist(index: Int, count: Int = 3) = Station(
    genre = "mix",
    trackIndex = index,
    tracks = (1..count).map { PlaylistTrack(title = "Song $it", artist = "Artist $it", streamUrl = "/media/$it.mp3") },
)
