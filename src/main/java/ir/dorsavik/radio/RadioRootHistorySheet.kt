package ir.dorsavik.radio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.ui.history.HistorySheet

/**
 * Content of the history bottom sheet. Both callbacks close the sheet; the second one also opens
 * the full player.
 */
@Composable
fun ColumnScope.RadioRootHistorySheet(
    showHistory: MutableState<Boolean>,
    showFullPlayer: MutableState<Boolean>,
) {
    // Neither callback reads the current flags; each writes fixed values, so repeated calls leave
    // the same state.
    HistorySheet(
        onDismiss = { showHistory.value = false },
        onPlaybackStarted = {
            showHistory.value = false
            showFullPlayer.value = true
        },
    )
}
