package ir.dorsavik.radio.ui.artist

/** Maps a list index to the key produced for that item. */
private class IndexedItemKey(
    val key: (index: Int, item: Any?) -> Any,
    val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must lie within items; key gets both index and element.
     */
    override fun invoke(index: Int): Any =
        key(index, items[index])
}

internal fun <T> indexedItemKey(items: List<T>, key: (Int, T) -> Any): (Int) -> Any {
    // Items are read when the key is asked for, not when built.
    return { index -> key(index, items[index]) }
}
