/*
 * Adapts a row-based key function to take an index by reading items at that index.
 */
package ir.dorsavik.radio.ui.search

import ir.dorsavik.radio.data.models.Station

class SearchScreenItemKey(
    private val key: Function1<List<Station>, Any>,
    private val items: List<List<Station>>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
