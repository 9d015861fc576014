/*
 * Maps an index to the key that the given lambda derives from that artist.
 */
package ir.dorsavik.radio.ui.home

import ir.dorsavik.radio.data.models.ArtistItem

private class ArtistsShelfKeyFunction(
    private val key: (ArtistItem) -> Any?,
    private val items: List<ArtistItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
