package ir.dorsavik.radio.ui.home

/**
 * Returns null for every element, whatever its value.
 */
internal object SpotifyShelfItemsNoContentType : (Any?) -> Nothing? {
    override fun invoke(element: Any?): Nothing? = null
}
