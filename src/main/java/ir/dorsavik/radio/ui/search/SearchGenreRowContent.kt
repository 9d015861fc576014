/*
 * Lays out a horizontally scrolling row of genre chips, 8 dp apart. Items from allGenresChip come
 * first, then those from genreChips for the current list, and both receive the same selectedGenre
 * holder.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.theme.DynamicColors

@Composable
internal fun SearchGenreRowContent(dynamic: DynamicColors, haptics: AppHaptics, selectedGenre: MutableState<GenreCategory?>, genresList: MutableState<List<GenreCategory>>) {
    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        allGenresChip(dynamic, haptics, selectedGenre)
        // Reading genresList.value here makes the row recompose when the list is replaced.
        genreChips(genresList.value, dynamic, haptics, selectedGenre)
    }
}
