package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// White shuffle icon used on the artist detail screen.
internal val artistShuffleIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Shuffle,
        "Shuffle",
        Modifier.size(20.dp),
        tint = Color.White,
    )
}
