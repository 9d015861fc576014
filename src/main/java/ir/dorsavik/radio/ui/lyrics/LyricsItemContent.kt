/*
 * Builds the item-content lambda for a lazy list of lyric lines, where each index draws one line
 * as a rounded, padded column. The line at activeIndex is highlighted with a tinted background, a
 * dot, and bold, larger, start-aligned text, while other lines are dimmed and centred. isLiveState
 * is read inside the lambda, so a change in live status recomposes the items and switches
 * tap-to-seek on or off. A non-blank translation is shown in small centred text below the line.
 */
package ir.dorsavik.radio.ui.lyrics

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.data.models.LyricsLine
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary

/**
 * The lambda indexes items directly, so the list must pass only indices within bounds. An
 * activeIndex outside the range, such as -1, highlights no line. Tapping a line that has a null
 * time does nothing.
 */
private fun lyricsItemContent(
    items: List<LyricsLine>,
    activeIndex: Int,
    isLiveState: State<Boolean>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val line = items[index]
    val active = index == activeIndex
    val isLive by isLiveState
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (active) Accent.copy(alpha = 0.13f) else Color.Transparent)
            // Seeking to a line is only possible when not listening live
            .clickable(enabled = !isLive) { line.time?.let(RadioPlayer::seek) }
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The text has weight 1f, so it fills whatever width is left after the optional dot and
        // spacer.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // On the active line, the 6dp dot and 8dp spacer push the text 14dp to the right of
            // where inactive lines start.
            if (active) {
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .background(Accent, CircleShape),
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            // Text is empty for a null line, and alignment switches from centred to start when the
            // line becomes active.
            Text(
                text = line.text.orEmpty(),
                modifier = Modifier.weight(1f),
                color = if (active) TextPrimary else Color.White.copy(alpha = 0.62f),
                fontSize = if (active) 17.sp else 15.sp,
                fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
                textAlign = if (active) TextAlign.Start else TextAlign.Center,
                lineHeight = if (active) 24.sp else 22.sp,
            )
        }
        // Comparing with true skips both null and blank translations, so the orEmpty below only
        // satisfies the type.
        if (line.translation?.isNotBlank() == true) {
            Text(
                text = line.translation.orEmpty(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                color = if (active) TextSecondary else Color.White.copy(alpha = 0.32f),
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
