/*
 * Wraps a ShazamAudioRecorder as a Compose disposable-effect result whose dispose() cancels the
 * recorder.
 */
package ir.dorsavik.radio.shazam

import androidx.compose.runtime.DisposableEffectResult

internal class RecorderDisposer(private val recorder: ShazamAudioRecorder) : DisposableEffectResult {
    override fun dispose() {
        recorder.cancel()
    }
}
