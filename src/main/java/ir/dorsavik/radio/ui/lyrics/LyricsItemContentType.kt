/*
 * Returns a null content type for every line, but indexes first so an out-of-range index throws.
 */
package ir.dorsavik.radio.ui.lyrics

import ir.dorsavik.radio.data.models.LyricsLine

private fun lyricsItemContentType(items: List<LyricsLine>): (Int) -> Any? = { index ->
    items[index] // ensure item exists
    null
}
