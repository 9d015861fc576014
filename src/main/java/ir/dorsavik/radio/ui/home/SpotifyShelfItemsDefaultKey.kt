package ir.dorsavik.radio.ui.home

/**
 * Returns null for every element, whatever its value.
 */
internal object SpotifyShelfItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
