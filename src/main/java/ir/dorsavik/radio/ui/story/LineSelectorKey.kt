package ir.dorsavik.radio.ui.story

import ir.dorsavik.radio.data.models.LyricsLine

/**
 * Per-row key for the line-selector LazyColumn.
 */
internal fun LineSelectorKey(): (Int, LyricsLine) -> Any = { index, _ ->
    index
}
