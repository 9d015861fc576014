/*
 * Runs renderStoryVideo on Robolectric's simulated media classes and checks how it ends when
 * encoding cannot reach frame drawing. Pass-through AVC and AAC encoders and a raw audio track at
 * the station's stream URL are registered before the call. The state holders passed in take the
 * place of the sheet's UI state. Afterwards rendering must be off, no file set and progress back
 * at zero, with the error shown in a toast.
 */
package ir.dorsavik.radio.ui.story

import android.content.Context
import android.media.MediaFormat
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.LyricsLine
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.theme.DynamicColors
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class StoryVideoRenderTest {
    /**
     * The host simulates byte-buffer codecs, the extractor and the muxer, but its encoder gives no
     * input surface: the audio segment is cut and encoded, and the run stops where the frames
     * would be drawn, which the sheet reports and recovers from.
     */
    @Test(timeout = 60_000)
    fun aShortRangeRunsUntilTheHostsMissingInputSurface() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Copies each input buffer to the output unchanged, so both encoders emit data without any
        // real compression.
        val copy = ShadowMediaCodec.CodecConfig.Codec { input, output -> output.put(input) }
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(4096, 4096, copy))
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, ShadowMediaCodec.CodecConfig(4096, 4096, copy))
        val station = Station(genre = "pl-golden", tracks = listOf(PlaylistTrack(title = "Blue Avenue", streamUrl = "/stream/blue")))
        // The extractor serves this track only for the absolute URL of the station's stream, so it
        // must match what the renderer opens; 32,000 bytes of 16-bit mono PCM at 8000 Hz is two
        // seconds of silence.
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(ApiClient.absolute("/stream/blue")),
            MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1),
            ByteArray(32_000),
        )
        // Three lines one second apart give the renderer a short range of timed text.
        val lines = listOf(LyricsLine(0.0, "one"), LyricsLine(1.0, "two"), LyricsLine(2.0, "three"))
        val rendering = mutableStateOf(true)
        val result = mutableStateOf<File?>(null)
        val progress = mutableFloatStateOf(0f)

        runBlocking {
            // Progress, rendering and result are the holders read back after the call; the other
            // arguments fill the remaining parameters in order.
            renderStoryVideo(
                station, lines, DynamicColors(), Color.White, 2.0, context, mutableStateOf(false),
                mutableIntStateOf(0), mutableIntStateOf(1), progress, rendering, result,
            )
        }

        assertEquals(false, rendering.value)
        assertNull(result.value)
        assertEquals(0f, progress.floatValue)
        // The toast text ends with the null-check message for createInputSurface, so a change in
        // either that message or the toast prefix fails this assertion.
        assertEquals("خطا در تولید ویدیو: createInputSurface(...) must not be null", ShadowToast.getTextOfLatestToast())
    }
}
