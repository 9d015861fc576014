/*
 * Lets a Compose DisposableEffect cancel the given ShazamAudioRecorder when disposed.
 */
package ir.dorsavik.radio.shazam

import androidx.compose.runtime.DisposableEffectResult

class RecorderDisposable(
    private val recorder: ShazamAudioRecorder
) : DisposableEffectResult {
    override fun dispose() {
        recorder.cancel()
    }
}
