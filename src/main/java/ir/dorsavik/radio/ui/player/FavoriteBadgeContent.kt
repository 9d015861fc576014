/*
 * Draws a pink circular badge holding a white heart. The class implements the composable function
 * type that takes an AnimatedVisibilityScope, so an instance can be passed directly as
 * AnimatedVisibility content.
 */
package ir.dorsavik.radio.ui.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.ui.theme.FavoritePink

/** Circular heart badge sized relative to the artwork. */
internal class FavoriteBadgeContent(
    private val artSize: Float,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Modifiers apply in order: shadow first, then the pink fill, then a white ring on top,
        // all using the same circle. artSize is read as dp, so 200 gives a 60dp badge.
        Box(
            modifier = Modifier
                .size((artSize * 0.30f).dp)
                .shadow(24.dp, CircleShape, ambientColor = FavoritePink)
                .background(FavoritePink.copy(alpha = 0.92f), CircleShape)
                .border(1.5.dp, Color.White.copy(alpha = 0.85f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The Box centres the icon, which is about half the badge width (0.16 against 0.30 of
            // artSize, so 32dp inside 60dp). A null contentDescription marks it as decorative.
            Icon(
                imageVector = Icons.Default.Favorite,
                contentDescription = null,
                modifier = Modifier.size((artSize * 0.16f).dp),
                tint = Color.White,
            )
        }
    }
}
