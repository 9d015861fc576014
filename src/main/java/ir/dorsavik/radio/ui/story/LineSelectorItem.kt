/*
 * Renders the lyrics lines as a list of single-line rows inside a LazyList. Each row is keyed by
 * its position through LineSelectorKey and tinted when its index equals selectedLine. Tapping a
 * row reports its index and closes the dialog.
 */
package ir.dorsavik.radio.ui.story

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.data.models.LyricsLine
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.TextPrimary

/**
 * Row keys are list indices, so keys stay unique even when lines repeat. A selectedLine outside 0
 * until items.size highlights no row.
 */
internal fun LazyListScope.LineSelectorItem(
    items: List<LyricsLine>,
    selectedLine: Int,
    onSelect: (Int) -> Unit,
    showDialog: MutableState<Boolean>,
) = itemsIndexed(
    items,
    key = LineSelectorKey()
) { i, line ->
    val isSelected = i == selectedLine
    // The row is clipped before the background so the tint follows the rounded corners. Padding
    // comes after clickable, so the padded area also takes taps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (isSelected) Accent.copy(alpha = 0.18f) else Color.Transparent)
            .clickable {
                onSelect(i)
                // The index is reported first, and then the dialog flag is cleared, which closes
                // the dialog on the next recomposition.
                showDialog.value = false
            }
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The label is one-based, so index 0 shows "1) ". A null text leaves only the number
        // prefix.
        Text(
            text = "${i + 1}) ${line.text ?: ""}",
            color = if (isSelected) Accent else TextPrimary,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
