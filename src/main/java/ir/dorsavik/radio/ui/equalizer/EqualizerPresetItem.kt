/*
 * Draws one equalizer preset chip in a lazy list by indexing into a shared item list. The chip
 * reads two Compose State values, the current preset id and the enabled flag, so it recomposes
 * when either changes. Tapping a chip runs an EqualizerPresetClick for its preset. Being selected
 * changes only the chip's look: shadow, gradient, border and text style.
 */
package ir.dorsavik.radio.ui.equalizer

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.player.EqualizerPreset
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.BorderColor
import ir.dorsavik.radio.ui.theme.TextSecondary

internal class EqualizerPresetItem(
    private val items: List<Any?>,
    private val colors: DynamicColors,
    private val currentPresetState: State<String>,
    private val isEnabledState: State<Boolean>,
    private val isEn: Boolean,
) {
    // Renders one preset chip of the lazy list; the selected preset is highlighted.
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The cast expects every entry of items to be an EqualizerPreset. Any other entry throws a
        // ClassCastException here.
        val preset = items[index] as EqualizerPreset
        // Selection compares ids, so any preset whose id matches the current one is highlighted.
        val selected = currentPresetState.value == preset.id
        // The shape clamps a radius this large to half the chip's height, which gives rounded pill
        // ends.
        val chipCorner = 100.dp
        val chipElevation = if (selected) 10.dp else 0.dp
        val enabled = isEnabledState.value
        // Keyed on preset, so the same handler is reused across recompositions and is only rebuilt
        // when this slot shows another preset.
        val onClick = remember(preset) { EqualizerPresetClick(preset) }
        // Shadow comes before clip so the shadow is not cut off. Padding comes after clickable so
        // the whole padded area takes taps.
        val chipModifier = Modifier
            .shadow(
                elevation = chipElevation,
                shape = RoundedCornerShape(chipCorner),
                ambientColor = colors.accent.copy(alpha = 0.45f),
            )
            .clip(RoundedCornerShape(chipCorner))
            .background(
                brush = if (selected) {
                    Brush.horizontalGradient(listOf(colors.accent, colors.accentGlow))
                } else {
                    Brush.verticalGradient(
                        listOf(
                            Color.White.copy(alpha = 0.08f),
                            Color.White.copy(alpha = 0.03f),
                        )
                    )
                },
            )
            .border(
                width = 0.8.dp,
                color = if (selected) Color.White.copy(alpha = 0.35f) else BorderColor,
                shape = RoundedCornerShape(chipCorner),
            )
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 15.dp, vertical = 8.dp)
        Box(
            modifier = chipModifier,
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                text = presetTitle(preset.id, preset.name, isEn),
                color = if (selected) Color.White else TextSecondary,
                fontSize = 12.5.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            )
        }
    }
}
