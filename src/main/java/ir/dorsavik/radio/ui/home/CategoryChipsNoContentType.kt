package ir.dorsavik.radio.ui.home

/**
 * Content-type selector that returns null for every element, so no chip gets an explicit type.
 */
internal object CategoryChipsNoContentType : (Any) -> Nothing? {
    override fun invoke(element: Any): Nothing? = null
}
