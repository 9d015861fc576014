/*
 * Content-type function that ignores its argument and always returns null.
 */
package ir.dorsavik.radio.ui.search

object SearchScreenDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
