/*
 * Downloads the genre categories, turns each into a GenreCategory with a color gradient, and
 * replaces the genre list state on the main thread.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import ir.dorsavik.radio.data.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadGenres(genresList: MutableState<List<GenreCategory>>) {
    val response = try { ApiClient.api.genres() } catch (e: Throwable) { null }
    // A failed request or an empty response returns early, so the current genres stay in place.
    val fromApi = response?.data?.takeIf { it.isNotEmpty() } ?: return
    val apiGenres = fromApi.map { item ->
        // Unparsable hex values are skipped; genres without usable colors get the default gradient
        val itemColors = item.colors?.mapNotNull { hex ->
            runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrNull()
        }?.takeIf { it.isNotEmpty() } ?: listOf(Color(0xFF6366F1), Color(0xFF8B5CF6))
        // A single parsed color is doubled, for example [red] becomes [red, red], so every
        // gradient has at least two stops.
        val colorList = if (itemColors.size >= 2) itemColors else listOf(itemColors.first(), itemColors.first())
        GenreCategory(
            id = item.id,
            titleFa = item.titleFa ?: item.id,
            titleEn = item.titleEn ?: item.id,
            gradient = colorList
        )
    }
    withContext(Dispatchers.Main) { genresList.value = apiGenres }
}
