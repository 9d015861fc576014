/*
 * Maps an item index to the key computed for the item there.
 */
package ir.dorsavik.radio.ui.home

internal class SpotifyShelfItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
