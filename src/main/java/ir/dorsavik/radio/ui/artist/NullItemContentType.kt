/*
 * Maps every index to a null content type, throwing when the index is out of range.
 */
package ir.dorsavik.radio.ui.artist

internal fun <T> nullItemContentType(items: List<T>): (Int) -> Any? {
    return { index ->
        items[index]
        null
    }
}
