/*
 * A key function that returns null for any item it is given.
 */
package ir.dorsavik.radio.ui.search

internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
