/*
 * Turns a key function taking an index and a line into a key lookup by index over items.
 */
package ir.dorsavik.radio.ui.lyrics

import ir.dorsavik.radio.data.models.LyricsLine

private fun lyricsItemKey(
    key: (Int, LyricsLine) -> Any,
    items: List<LyricsLine>,
): (Int) -> Any = { index -> key(index, items[index]) }
