package ir.dorsavik.radio.ui.search

/**
 * Gives null for every item, whatever value it is passed.
 */
internal object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
