package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.GlassCard
import kotlinx.coroutines.CoroutineScope

/** Renders one playlist row of the add-to-playlist sheet; tapping it adds the station to that playlist. */
private class PlaylistItemContent(
    private val items: List<PlaylistSummary>,
    private val stationState: State<*>,
    private val scope: CoroutineScope,
    private val isEn: Boolean,
    private val onDone: () -> Unit,
    private val busyState: MutableState<Boolean>,
    private val successMsgState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val dynamicColors: DynamicColors
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Index must be within items; an out-of-range index throws.
        val summary = items[index]
        val modifier = Modifier.fillMaxWidth()
        // The lambda is kept across recompositions and rebuilt only when the station, scope,
        // summary, language flag or onDone changes.
        val onClick: () -> Unit = remember(stationState, scope, summary, isEn, onDone) {
            {
                AddToPlaylistClick(scope, stationState, busyState, summary, isEn, onDone, successMsgState, errorState)
            }
        }

        // Clickable wraps the full-width card, so the whole row is the tap target.
        GlassCard(
            modifier = modifier.clickable(onClick = onClick),
            padding = 16.dp
        ) {
            PlaylistSummaryContent(summary, dynamicColors, isEn)
        }
    }
}
