/*
 * Turns a per-artist content-type lambda into an index lookup over the given list; out-of-range
 * indexes throw.
 */
package ir.dorsavik.radio.ui.home

import ir.dorsavik.radio.data.models.ArtistItem

private class ArtistsShelfContentTypeFunction(
    private val contentType: (ArtistItem) -> Any?,
    private val items: List<ArtistItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
