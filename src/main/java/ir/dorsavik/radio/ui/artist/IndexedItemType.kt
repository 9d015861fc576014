package ir.dorsavik.radio.ui.artist

/** Content type lookup: all items share the default (null) type. */
private class IndexedItemType(val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The element is still read, so an out-of-range index fails here.
        items[index]
        return null
    }
}
