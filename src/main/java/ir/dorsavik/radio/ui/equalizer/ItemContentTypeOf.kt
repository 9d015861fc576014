/*
 * Turns an item-level content-type function into an index-based lookup over items.
 */
package ir.dorsavik.radio.ui.equalizer

internal class ItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
