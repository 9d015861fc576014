/*
 * Builds a click handler that seeks the player to the line's time; lines with no time do nothing.
 */
package ir.dorsavik.radio.ui.lyrics

import ir.dorsavik.radio.data.models.LyricsLine
import ir.dorsavik.radio.player.RadioPlayer

internal fun seekToLyricLine(line: LyricsLine): () -> Unit = { line.time?.let(RadioPlayer::seek) }
