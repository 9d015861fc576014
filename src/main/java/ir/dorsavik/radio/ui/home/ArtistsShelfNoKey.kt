/*
 * A key function that returns null for every element.
 */
package ir.dorsavik.radio.ui.home

private object ArtistsShelfNoKey : (Any) -> Nothing? {
    override fun invoke(element: Any): Nothing? = null
}
