package ir.dorsavik.radio.shazam

import android.Manifest
import android.app.Application
import android.media.AudioRecord
import androidx.test.core.app.ApplicationProvider
import ir.dorsavik.radio.data.ApiClient
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/**
 * What Robolectric's AudioRecord hears: silence unless told otherwise, or a catalogue track as the
 * radio plays it, its backend stream fed to the recorder at the recorder's own rate.
 */
object Microphone {
    /** The AudioRecords made so far, oldest first. */
    val records = mutableListOf<AudioRecord>()

    fun allow(granted: Boolean = true) {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        if (granted) app.grantPermissions(Manifest.permission.RECORD_AUDIO) else app.denyPermissions(Manifest.permission.RECORD_AUDIO)
    }

    fun silence() = hears(null)

    /**
     * Plays the stream at [streamPath] into the microphone. The reads of the n-th recording wait
     * for `gates[n]` when there is one.
     */
    fun hears(streamPath: String?, vararg gates: CountDownLatch) {
        records.clear()
        val wav = streamPath?.let { URL(ApiClient.absolute(it)).readBytes() }
        // The host asks for the source on every read; each recording keeps its own.
        val sources = mutableMapOf<AudioRecord, ShadowAudioRecord.AudioRecordSource>()
        ShadowAudioRecord.setSourceProvider { record ->
            synchronized(records) {
                sources.getOrPut(record) {
                    records += record
                    source(record, wav, gates.getOrNull(records.size - 1))
                }
            }
        }
    }

    private fun source(record: AudioRecord, wav: ByteArray?, gate: CountDownLatch?) = object : ShadowAudioRecord.AudioRecordSource {
        private var at = 0L

        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
            gate?.await()
            if (wav == null) return size.also { data.fill(0, offset, offset + size) }
            val source = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
            val rate = source.getInt(24)
            val count = (wav.size - 44) / 2
            val out = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN)
            repeat(size / 2) { out.putShort(source.getShort(44 + 2 * ((at++ * rate / record.sampleRate) % count).toInt())) }
            return size / 2 * 2
        }
    }

    fun reset() {
        ShadowAudioRecord.clearSource()
        records.clear()
    }
}

/** Waits up to 20 s for [what], which background threads bring about. */
fun until(what: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!what()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
