package ir.dorsavik.radio.ui.artist

/** Default `contentType` lambda for the album items; always returns null. */
internal class NullContentType : Function1<Any?, Nothing?> {
  /**
   * A null type places every album in one shared type, so item layouts can be reused among them.
   */
  override fun invoke(item: Any?): Nothing? = null
}
