/*
 * Renders a story video for the station's current track. It loads the cover art on the IO
 * dispatcher, builds a StoryConfig from the selected lyric range, colors and optional audio, and
 * passes it to StoryVideoRenderer.render. Results go back through the caller's Compose state
 * holders: renderProgress follows the render callback, and on success isRendering becomes false
 * and renderedVideoFile gets the output. Any exception clears isRendering and shows a long toast
 * with the message instead, leaving renderedVideoFile as it was.
 */
package ir.dorsavik.radio.ui.story

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.LyricsLine
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.services.StoryConfig
import ir.dorsavik.radio.services.StoryVideoRenderer
import ir.dorsavik.radio.ui.theme.DynamicColors

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun renderStoryVideo(
    station: Station,
    lines: List<LyricsLine>,
    dynamicColors: DynamicColors,
    readableAccent: Color,
    duration: Double,
    context: Context,
    isLive: State<Boolean>,
    startLineIndex: MutableIntState,
    endLineIndex: MutableIntState,
    renderProgress: MutableFloatState,
    isRendering: MutableState<Boolean>,
    renderedVideoFile: MutableState<File?>,
) {
    try {
        // Artwork of the current track wins; the station artwork is used only when that is null.
        val coverUrl = ApiClient.absolute(station.currentTrackArtwork ?: station.artworkUrl)
        // The bitmap fetch runs on Dispatchers.IO, not on the dispatcher that called this
        // function.
        val coverBitmap = withContext(Dispatchers.IO) {
            loadCoverBitmap(context, coverUrl)
        }
        // Audio is attached only for non-live playback with a stream URL. Live streams, a null
        // track or a null URL all leave audioPath null.
        val audioPath = if (!isLive.value) {
            station.currentTrack?.streamUrl?.let { ApiClient.absolute(it) }
        } else null
        // Audio starts at the first selected line's time. An out-of-range startLineIndex, such as
        // -1 or one past the end, falls back to 0.0.
        val anchorTime = lines.getOrNull(startLineIndex.intValue)?.time ?: 0.0

        val config = StoryConfig(
            trackTitle = station.displayTrackTitle,
            artistName = station.displayArtist ?: "",
            coverBitmap = coverBitmap,
            accentColor = dynamicColors.accent.toArgb(),
            textColor = readableAccent.toArgb(),
            lyrics = lines,
            startIndex = startLineIndex.intValue,
            endIndex = endLineIndex.intValue,
            audioFilePath = audioPath,
            audioStartTime = anchorTime,
            duration = duration
        )

        // Each progress value reported during rendering is written straight into renderProgress.
        val videoFile = StoryVideoRenderer.render(context, config) { progress ->
            renderProgress.floatValue = progress
        }

        isRendering.value = false
        renderedVideoFile.value = videoFile
    } catch (e: Exception) {
        e.printStackTrace()
        isRendering.value = false
        Toast.makeText(context, "خطا در تولید ویدیو: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
