package ir.dorsavik.radio.ui.equalizer

/**
 * Content-type function that ignores its argument and always returns null.
 */
internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
