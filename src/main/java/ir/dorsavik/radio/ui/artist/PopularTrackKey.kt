/*
 * Builds lazy-list item keys by passing each index and its track to the supplied key function.
 */
package ir.dorsavik.radio.ui.artist

import ir.dorsavik.radio.data.models.PlaylistTrack

internal class PopularTrackKey(
    private val items: List<PlaylistTrack>,
    private val key: (Int, PlaylistTrack) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
