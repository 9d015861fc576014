/*
 * Maps an item index to the content type of the item there.
 */
package ir.dorsavik.radio.ui.home

internal class SpotifyShelfItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
