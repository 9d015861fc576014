/*
 * Maps an index to the content type that the lambda gives for that category.
 */
package ir.dorsavik.radio.ui.home

import ir.dorsavik.radio.data.StationStore

internal class CategoryChipsContentTypeFunction(
    private val contentType: (StationStore.Category) -> Any?,
    private val items: List<StationStore.Category>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
