/*
 * Content-type function that ignores its item and always returns null.
 */
package ir.dorsavik.radio.ui.search

object NullContentType : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? = null
}
