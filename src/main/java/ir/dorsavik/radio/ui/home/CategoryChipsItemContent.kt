/*
 * Draws one category chip in a lazy row. The category at the index is compared with the selected
 * category, and that flag switches the chip between an accented, shadowed style and a muted one.
 * Tapping a chip passes its category to StationStore.setCategory.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.data.StationStore
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.BorderColor
import ir.dorsavik.radio.ui.theme.TextSecondary

/**
 * Every chip it renders shares the same category list, colors and selected-category state.
 */
internal class CategoryChipsItemContent(
    private val items: List<StationStore.Category>,
    private val dynamic: DynamicColors,
    private val selected: State<StationStore.Category>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val category = items[index]
        // Reading selected.value during composition subscribes the chip to the selection, so a
        // change in selection recomposes it.
        val isActive = category == selected.value
        // The radius is larger than half the chip's height, so the corners round fully into a
        // pill.
        val chipRadius = 100.dp
        // Shadow and clip come before the background so the fill follows the rounded shape.
        // Padding comes after clickable, so the padded area also takes taps.
        Box(
            modifier =
                Modifier
                    .shadow(
                        elevation = if (isActive) 12.dp else 0.dp,
                        shape = RoundedCornerShape(chipRadius),
                        ambientColor = dynamic.accent.copy(alpha = 0.45f),
                    )
                    .clip(RoundedCornerShape(chipRadius))
                    .background(
                        brush =
                            if (isActive) {
                                // An active chip is filled with a left-to-right gradient from
                                // accent to accentGlow.
                                Brush.horizontalGradient(
                                    listOf(dynamic.accent, dynamic.accentGlow),
                                )
                            } else {
                                // An inactive chip gets a faint white top-to-bottom gradient, from
                                // 7% to 3% opacity.
                                Brush.verticalGradient(
                                    listOf(
                                        Color.White.copy(alpha = 0.07f),
                                        Color.White.copy(alpha = 0.03f),
                                    ),
                                )
                            },
                    )
                    .border(
                        0.8.dp,
                        if (isActive) Color.White.copy(alpha = 0.35f) else BorderColor,
                        RoundedCornerShape(chipRadius),
                    )
                    .clickable { StationStore.setCategory(category) }
                    .padding(horizontal = 15.dp, vertical = 8.dp),
        ) {
            // The label does not wrap and is limited to one line, so every chip stays one line
            // tall.
            Text(
                text = category.label,
                color = if (isActive) Color.White else TextSecondary,
                fontSize = 12.5.sp,
                fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}
