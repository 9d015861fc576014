/*
 * Renders one row of a lazy playlist list and wires its tap to adding a station to that playlist.
 * Each call to invoke picks a playlist summary by index, caches a click callback that builds and
 * runs an AddToPlaylistAction, and wraps PlaylistSummaryContent in a clickable GlassCard. All rows
 * drawn by one instance share the caller's busy, success-message and error state holders.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.GlassCard
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import kotlinx.coroutines.CoroutineScope

/** Renders one playlist row of the add-to-playlist sheet; tapping it adds the station to that playlist. */
internal class PlaylistItemContent(
    private val items: List<PlaylistSummary>,
    private val stationState: State<Station?>,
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
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val summary = items[index]
        // The lambda survives recompositions and is rebuilt only when one of these keys changes.
        // The three state holders are not keys, so the lambda keeps the ones it captured when it
        // was built.
        val onClick: () -> Unit = remember(stationState, scope, summary, isEn, onDone) {
            {
                // A fresh action is built on every tap and run at once, with the caller's state
                // holders passed in.
                AddToPlaylistAction(scope, stationState, busyState, summary, isEn, onDone, successMsgState, errorState)()
            }
        }

        // The whole card is the tap target.
        GlassCard(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        ) {
            PlaylistSummaryContent(summary, dynamicColors, isEn)
        }
    }
}

/** A playlist row's content: its icon, title and the action's label. */
@Composable
internal fun PlaylistSummaryContent(summary: PlaylistSummary, dynamicColors: DynamicColors, isEn: Boolean) {
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // A null contentDescription marks the icon as decorative.
        Icon(painter = painterResource(ir.dorsavik.radio.R.drawable.queue), contentDescription = null, tint = TextSecondary)
        Spacer(Modifier.width(10.dp))
        // A null title shows as empty text. weight(1f) gives the title all remaining width, which
        // pushes the label to the row's end.
        Text(summary.title.orEmpty(), color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // The label's language follows isEn, and its color comes from the dynamic accent.
        Text(if (isEn) "Select & Save" else "انتخاب و ذخیره", color = dynamicColors.accent, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
    }
}
