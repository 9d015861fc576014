/*
 * Maps a list index to its item's content type; an index outside items throws.
 */
package ir.dorsavik.radio.ui.search

internal class ItemContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
