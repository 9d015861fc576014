package ir.dorsavik.radio.ui.artist

internal fun <T> indexedItemKey(items: List<T>, key: (Int, T) -> Any): (Int) -> Any {
    // Items are read when the key is asked for, not when built.
    return { index -> key(index, items[index]) }
}
