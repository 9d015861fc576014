package ir.dorsavik.radio.services

import android.graphics.Bitmap
import ir.dorsavik.radio.data.models.LyricsLine

/**
 * What a story video shows: the track, its cover and colours, the lyric lines from startIndex to
 * endIndex, and the audio of audioFilePath (none when null) from audioStartTime, for duration
 * seconds.
 */
data class StoryConfig(
    val trackTitle: String,
    val artistName: String,
    val coverBitmap: Bitmap?,
    val accentColor: Int,
    val textColor: Int,
    val lyrics: List<LyricsLine>,
    val startIndex: Int,
    val endIndex: Int,
    val audioFilePath: String?,
    val audioStartTime: Double,
    val duration: Double,
)
