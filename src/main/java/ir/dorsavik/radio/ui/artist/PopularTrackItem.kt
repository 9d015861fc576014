/*
 * Draws one row of an artist's popular-tracks list, with one instance holding the track list, the
 * shared profile, station and playback states, the theme colors and the open-player callback. The
 * list calls invoke once per index. From those states the row works out whether it is the current
 * or actively playing track, which drives highlighting and the leading indicator. A click passes
 * the current profile and the index to playArtistTrack, then calls onOpenPlayer.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.models.ArtistProfile
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.common.formatTime
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary

internal class PopularTrackItem(
    private val items: List<PlaylistTrack>,
    private val profileState: MutableState<ArtistProfile?>,
    private val currentStationState: State<Station?>,
    private val isPlayingState: State<Boolean>,
    private val dynamicColors: DynamicColors,
    private val onOpenPlayer: () -> Unit,
    private val isEn: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val track = items[index]
        // A row is current when the playing station is this artist's queue at this index
        val isCurrent = currentStationState.value?.genre == "artist-${profileState.value?.id}" &&
            currentStationState.value?.trackIndex == index
        // A current row that is paused keeps its highlight but shows its number, not the
        // indicator. For example, with profile id 7, station genre "artist-7" and trackIndex 2,
        // row 2 is current, and it is active only while isPlayingState is true. A null profile
        // turns the expected genre into "artist-null".
        val isActive = isCurrent && isPlayingState.value

        // The remember key is the state holder, not its value, so the lambda reads
        // profileState.value at click time and still plays from the latest profile.
        val onClick = remember(profileState, index, onOpenPlayer) {
            {
                playArtistTrack(profileState.value, index)
                onOpenPlayer()
            }
        }

        // Modifier order matters: clip comes before background and clickable, so the tint and the
        // touch ripple follow the rounded corners. The inner padding comes after clickable, so it
        // falls inside the touch area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (isCurrent) dynamicColors.accentGlow.copy(alpha = 0.12f) else Color.Transparent)
                .clickable(onClick = onClick)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed width keeps the artwork in place whether this slot shows the indicator or a
            // one- or two-digit number.
            Box(
                modifier = Modifier.width(28.dp),
                contentAlignment = Alignment.Center
            ) {
                if (isActive) {
                    Text("\uD83D\uDD0A", fontSize = 12.sp)
                } else {
                    Text(
                        text = (index + 1).toString(),
                        color = if (isCurrent) dynamicColors.accent else TextTertiary,
                        fontSize = 12.sp,
                        fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Medium
                    )
                }
            }
            Spacer(Modifier.width(6.dp))
            // When the track has no artwork URL, the artist avatar is used instead.
            ArtworkImage(
                track.artworkUrl ?: profileState.value?.avatar,
                Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(10.dp))
            )
            Spacer(Modifier.width(12.dp))
            // The weight makes this column take the remaining width, so long titles end in an
            // ellipsis and the duration stays at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                // A null or blank title falls back to a placeholder label chosen by isEn.
                Text(
                    text = track.title.orEmpty().ifBlank { if (isEn) "Track" else "\u0622\u0647\u0646\u06af" },
                    color = if (isCurrent) dynamicColors.accent else TextPrimary,
                    fontSize = 13.5.sp,
                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(2.dp))
                // A missing artist name falls back to the profile's bestName, then to an empty
                // string.
                Text(
                    text = track.artist.orEmpty().ifBlank { profileState.value?.bestName ?: "" },
                    color = TextSecondary,
                    fontSize = 11.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The duration text appears only when the track has one.
            track.duration?.let { duration ->
                Text(
                    text = formatTime(duration.toDouble()),
                    modifier = Modifier.padding(horizontal = 6.dp),
                    color = TextTertiary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
