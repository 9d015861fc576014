/*
 * Renders one row of an album's track list inside a lazy list, looked up by index from items. Each
 * call reads the shared currentStation and isPlaying states, so the row recomposes when playback
 * changes. It compares that station against this album and index to pick highlight colours and the
 * leading marker. A tap is handed to an AlbumTrackPlayAction built for this album and index.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import ir.dorsavik.radio.data.models.ArtistAlbum
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.formatTime
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextTertiary

/**
 * One track row in the album detail sheet.
 */
internal class AlbumTrackItem(
    private val items: List<PlaylistTrack>,
    private val album: ArtistAlbum,
    private val colors: DynamicColors,
    private val onOpenPlayer: () -> Unit,
    private val currentStation: State<Station?>,
    private val isPlaying: State<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie in 0 until items.size, or this lookup throws.
        val track = items[index]
        val curStation = currentStation.value
        // The row is current when the playing station is this album and points at this track
        val isCurrent =
            curStation?.genre == "album-${album.id}" &&
                currentStation.value?.trackIndex == index
        // The marker swaps only while playback runs, so a paused current row keeps its number but
        // stays highlighted.
        val showSpeaker = isCurrent && isPlaying.value

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(
                    if (isCurrent) {
                        // The current row gets the accent glow at 12% alpha; other rows stay
                        // transparent.
                        colors.accentGlow.copy(alpha = 0.12f)
                    } else {
                        Color.Transparent
                    }
                )
                .clickable(
                    onClick = remember(album, index, onOpenPlayer) {
                        AlbumTrackPlayAction(album, index, onOpenPlayer)
                    }
                )
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                if (showSpeaker) "\uD83D\uDD0A" else "${index + 1}",
                color = if (isCurrent) colors.accent else TextTertiary,
                fontSize = 12.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.width(26.dp),
            )
            // weight(1f) gives the text column all leftover width, pushing the duration to the
            // row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    (track.title ?: "").ifBlank { "Track" },
                    color = if (isCurrent) colors.accent else TextPrimary,
                    fontSize = 13.sp,
                    fontWeight =
                        if (isCurrent) FontWeight.Bold
                        else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    (track.artist ?: "").ifBlank { album.artist ?: "" }, color = TextTertiary,
                    fontSize = 11.sp, maxLines = 1,
                )
            }
            // With no duration the row shows no time text; formatTime takes a Double, so the value
            // is converted first.
            track.duration?.let {
                Text(
                    formatTime(it.toDouble()), color = TextTertiary, fontSize = 11.sp,
                    modifier = Modifier.padding(horizontal = 4.dp),
                )
            }
        }
    }

}
