/*
 * Draws an inline success banner for the message held in a shared nullable state, tinted with the
 * theme's GreenDot color; it follows the same layout as the error banner but uses bold text.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.ui.theme.GreenDot

/**
 * Like the error banner, the AnimatedVisibilityScope receiver limits calls to the content of an
 * AnimatedVisibility.
 */
@Composable
fun AnimatedVisibilityScope.AddToPlaylistSuccessMessage(success: MutableState<String?>) {
    // Only a non-null message is shown, and setting the state back to null hides the banner.
    success.value?.let {
        // Background and border use GreenDot at 15% and 35% alpha so the fill stays faint while
        // the outline stays visible, and the text is drawn in full-strength GreenDot.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(GreenDot.copy(alpha = 0.15f))
                .border(0.6.dp, GreenDot.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
                .padding(10.dp),
            contentAlignment = Alignment.TopStart,
        ) { Text(it, color = GreenDot, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
    }
}
