/*
 * Draws an inline error banner for the text held in a shared nullable state, tinted red with a
 * faint fill and a stronger outline.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The AnimatedVisibilityScope receiver means this can only be called from inside an
 * AnimatedVisibility content lambda.
 */
@Composable
fun AnimatedVisibilityScope.AddToPlaylistErrorMessage(error: MutableState<String?>) {
    // A null value draws nothing, so clearing the state removes the banner on the next
    // recomposition.
    error.value?.let {
        // Modifier order matters: the first padding adds space above before clipping, while the 10
        // dp padding after the border insets the text inside the outline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFFFF5A5F).copy(alpha = 0.12f))
                .border(0.6.dp, Color(0xFFFF5A5F).copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                .padding(10.dp),
            contentAlignment = Alignment.TopStart,
        ) { Text(it, color = Color(0xFFFF8A8F), fontSize = 12.sp) }
    }
}
