/*
 * Adapts a row-based content-type function to take an index by looking up that row in items first.
 */
package ir.dorsavik.radio.ui.search

import ir.dorsavik.radio.data.models.Station

class SearchScreenItemContentType(
    private val contentType: Function1<List<Station>, Any?>,
    private val items: List<List<Station>>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
