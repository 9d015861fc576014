/*
 * Turns a per-item key function into a lookup by list index.
 */
package ir.dorsavik.radio.ui.search

class ItemKeyAtIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
