/*
 * Adds a single lazy-list item: a rounded chip whose fill, border and text style depend on whether
 * the shared selectedGenre state is null, and whose tap sets that state back to null. The item
 * reads selectedGenre.value while composing, so any write to the state, whether from this chip or
 * from the genre chips, restyles it.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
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

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.theme.DynamicColors

// Chip that clears the genre filter; shown as selected while no genre is chosen.
internal fun LazyListScope.allGenresChip(
    dynamic: DynamicColors,
    haptics: AppHaptics,
    selectedGenre: MutableState<GenreCategory?>,
) {
    item {
        // A null genre means no filter, so this is the only condition under which the chip looks
        // active.
        val selected = selectedGenre.value == null
        val chipShape = RoundedCornerShape(18.dp)
        // Selected chips get a translucent accent fill and glow border; unselected ones fall back
        // to faint white, 0.08 fill and 0.12 border alpha.
        val fill = if (selected) dynamic.accent.copy(alpha = 0.35f) else Color.White.copy(alpha = 0.08f)
        val borderTint = if (selected) dynamic.accentGlow.copy(alpha = 0.65f) else Color.White.copy(alpha = 0.12f)
        val chipBoxModifier =
            Modifier
                .clip(chipShape)
                .background(fill, chipShape)
                .border(width = 1.dp, color = borderTint, shape = chipShape)
                .clickable {
                    haptics.lightClick()
                    // Tapping while already selected writes null again, so the filter simply stays
                    // cleared.
                    selectedGenre.value = null
                }
                .padding(horizontal = 14.dp, vertical = 7.dp)
        Box(
            modifier = chipBoxModifier,
            contentAlignment = Alignment.TopStart,
        ) {
            // The label language is picked from LanguageStore.isEnglish each time this item
            // composes.
            Text(
                text = if (LanguageStore.isEnglish) "All Genres" else "همه ژانرها",
                color = if (selected) Color.White else Color.White.copy(alpha = 0.7f),
                fontSize = 12.5.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}
