package ir.dorsavik.radio.ui.search

/**
 * Returns null for every item, so all items report one shared content type.
 */
object NullContentTypeFn13 : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? = null
}
