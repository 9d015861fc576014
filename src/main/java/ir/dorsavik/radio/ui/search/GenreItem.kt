/*
 * Adds one lazy-list item per GenreCategory, keyed by id, each a chip styled like the all-genres
 * chip and bound to the same selectedGenre state. A chip counts as selected when the state's id
 * equals its own, and a tap either selects that category or, if it was already selected, sets the
 * state to null, which returns the highlight to the all-genres chip. Every chip reads the shared
 * state, so one write restyles all of them.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.theme.DynamicColors

// One chip per genre; tapping the selected genre again clears the filter.
internal fun LazyListScope.genreChips(
    genres: List<GenreCategory>,
    dynamic: DynamicColors,
    haptics: AppHaptics,
    selectedGenre: MutableState<GenreCategory?>,
) {
    // Keying by id keeps each item's identity across list changes; ids must be unique, since
    // duplicate keys in a lazy list throw.
    items(genres, key = { it.id }) { category ->
        val selected = selectedGenre.value?.id == category.id
        val chipShape = RoundedCornerShape(18.dp)
        val fill = if (selected) dynamic.accent.copy(alpha = 0.35f) else Color.White.copy(alpha = 0.08f)
        val borderTint = if (selected) dynamic.accentGlow.copy(alpha = 0.65f) else Color.White.copy(alpha = 0.12f)
        val chipBoxModifier =
            Modifier
                .clip(chipShape)
                .background(fill, chipShape)
                .border(width = 1.dp, color = borderTint, shape = chipShape)
                .clickable {
                    haptics.lightClick()
                    // Uses the selected value captured in this composition: with genre A active,
                    // tapping A clears the filter and tapping B switches it to B.
                    selectedGenre.value = if (selected) null else category
                }
                .padding(horizontal = 14.dp, vertical = 7.dp)
        Box(
            modifier = chipBoxModifier,
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                text = category.title,
                color = if (selected) Color.White else Color.White.copy(alpha = 0.7f),
                fontSize = 12.5.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}
