/*
 * Looks up the category at an index and returns the key that the lambda derives from it.
 */
package ir.dorsavik.radio.ui.home

import ir.dorsavik.radio.data.StationStore

private class CategoryChipsKeyFunction(
    private val key: (StationStore.Category) -> Any?,
    private val items: List<StationStore.Category>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
