package ir.dorsavik.radio.ui.home

/**
 * Fallback key selector that returns null for every element, so no chip gets an explicit key.
 */
internal object CategoryChipsNoKey : (Any) -> Nothing? {
    override fun invoke(element: Any): Nothing? = null
}
