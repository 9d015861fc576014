/*
 * Holds one lyric line: a time value, its text, and an optional translation.
 */
package ir.dorsavik.radio.data.models

data class LyricsLine(
    val time: Double? = null,
    val text: String? = null,
    val translation: String? = null,
)
