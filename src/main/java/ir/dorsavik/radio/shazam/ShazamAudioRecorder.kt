package ir.dorsavik.radio.shazam

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

/**
 * Records short microphone clips for song recognition: PCM 16-bit mono at 44.1 kHz, returned as a
 * WAV file. The microphone is held only while [recordSnippet] runs.
 */
class ShazamAudioRecorder(private val context: Context) {

    @Volatile
    private var recording: Job? = null

    /**
     * Records [ms] milliseconds and returns them with their WAV header. Runs on the IO dispatcher,
     * so it may be called from the main one. Throws SecurityException without RECORD_AUDIO and
     * CancellationException when [cancel] stops it.
     */
    suspend fun recordSnippet(ms: Long): ByteArray = withContext(Dispatchers.IO) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("RECORD_AUDIO is not granted")
        }
        val job = coroutineContext.job
        recording = job
        val chunk = maxOf(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), SAMPLE_RATE / 10 * 2)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, chunk * 2)
        try {
            if (record.state != AudioRecord.STATE_INITIALIZED) throw IOException("The microphone is not available")
            val wanted = (SAMPLE_RATE * ms / 1000).toInt() * 2
            val pcm = ByteArrayOutputStream(wanted)
            val buffer = ByteArray(chunk)
            record.startRecording()
            while (pcm.size() < wanted) {
                ensureActive()
                val read = record.read(buffer, 0, minOf(chunk, wanted - pcm.size()))
                if (read < 0) throw IOException("The microphone could not be read ($read)")
                pcm.write(buffer, 0, read)
            }
            wav(pcm.toByteArray())
        } finally {
            runCatching { record.stop() }
            record.release()
            // A later recording on this recorder keeps its own handle.
            if (recording === job) recording = null
        }
    }

    /** Stops the recording in progress, if any; its [recordSnippet] throws CancellationException. */
    fun cancel() {
        recording?.cancel()
    }

    /** Ends any recording; the microphone is held only while recording, so nothing else is kept. */
    fun close() = cancel()

    private fun wav(pcm: ByteArray): ByteArray =
        ByteBuffer.allocate(44 + pcm.size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(pcm.size).put(pcm)
            .array()

    private companion object {
        const val SAMPLE_RATE = 44_100
        const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
    }
}
