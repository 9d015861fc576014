/*
 * Draws one clickable row for a track in an artist's list, and starts playback of that artist's
 * whole track list from the tapped position. invoke reads the current station, the playing flag
 * and the profile from Compose state, so the row's highlight follows playback changes. A row
 * counts as current when the playing station carries the artist tag built from the profile id and
 * its trackIndex equals the row's absolute position. Tapping passes that same position to
 * playArtistQueue, which builds stations tagged the same way, so rows started here match that
 * check.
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

/**
 * One row per track: number, 46dp artwork, two-line title/artist, duration.
 */
class ArtistTrackItem(
    private val items: List<PlaylistTrack>,
    private val dynamic: DynamicColors,
    private val profileState: MutableState<ArtistProfile?>,
    private val onOpenPlayer: () -> Unit,
    private val currentStationState: State<Station?>,
    private val isPlayingState: State<Boolean>,
    private val isEn: Boolean,
) {
    /**
     * Renders the row for items[i], where i is the index inside items.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val t = items[i]
        // These items follow the first five tracks of the playlist.
        val absoluteIdx = i + 5
        val current = currentStationState.value
        val profile = profileState.value
        // Both the artist tag and the index must match. For example, i = 2 gives absoluteIdx 7, so
        // the row is current only while the station tagged with this profile's id has trackIndex
        // 7.
        val isCurrentTrack = current?.genre == "artist-${profile?.id}" &&
            current?.trackIndex == absoluteIdx
        // A current track that is paused keeps its highlight but shows its number instead of the
        // speaker glyph.
        val isTrackPlaying = isCurrentTrack && isPlayingState.value
        val onRowClick = { playArtistQueue(profileState, absoluteIdx, onOpenPlayer) }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 4.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (isCurrentTrack) dynamic.accentGlow.copy(alpha = 0.12f) else Color.Transparent)
                .clickable(onClick = onRowClick)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(modifier = Modifier.width(28.dp), contentAlignment = Alignment.Center) {
                if (isTrackPlaying) {
                    Text("🔊", fontSize = 12.sp)
                } else {
                    // The number shown is absoluteIdx plus one, a 1-based position, so i = 0 shows
                    // 6.
                    Text(
                        text = "${i + 6}",
                        color = if (isCurrentTrack) dynamic.accent else TextTertiary,
                        fontSize = 12.sp,
                        fontWeight = if (isCurrentTrack) FontWeight.Bold else FontWeight.Medium,
                    )
                }
            }
            Spacer(Modifier.width(6.dp))
            // Falls back to the artist avatar when the track has no artwork, the same fallback
            // playArtistQueue uses for station artwork.
            ArtworkImage(
                url = t.artworkUrl ?: profile?.avatar,
                modifier = Modifier
                    .size(46.dp)
                    .clip(RoundedCornerShape(10.dp)),
            )
            Spacer(Modifier.width(12.dp))
            Column(
                Modifier.weight(1f),
            ) {
                // orEmpty followed by ifBlank turns a null, empty or whitespace title into a
                // placeholder chosen by isEn.
                Text(
                    text = t.title.orEmpty().ifBlank { if (isEn) "Track" else "آهنگ" },
                    color = if (isCurrentTrack) dynamic.accent else TextPrimary,
                    fontSize = 13.5.sp,
                    fontWeight = if (isCurrentTrack) FontWeight.Bold else FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                // Reads profileState again instead of the local profile. It falls back to the
                // artist's best name, or to empty text when no profile is loaded.
                Text(
                    text = t.artist.orEmpty().ifBlank { profileState.value?.bestName.orEmpty() },
                    color = TextSecondary,
                    fontSize = 11.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Tracks with a null duration get no duration text, so the weighted title column takes
            // the freed width.
            t.duration?.let {
                Text(
                    formatTime(it.toDouble()),
                    color = TextTertiary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(horizontal = 6.dp),
                )
            }
        }
    }
}

/**
 * Does nothing when no profile is loaded. Suppressed tracks are dropped before numbering, so each
 * station's trackIndex is its position in the filtered list, and idx is read as a position in that
 * same list. Every station gets the genre tag that invoke compares against, plus the full filtered
 * track list.
 */
private fun playArtistQueue(profileState: MutableState<ArtistProfile?>, idx: Int, onOpenPlayer: () -> Unit) {
    val profile = profileState.value ?: return
    val tracks = profile.tracks.orEmpty().filterNot { it.suppressed }
    val stations = tracks.mapIndexed { index, track ->
        Station(
            serverName = track.title,
            streamUrl = track.streamUrl,
            artworkUrl = track.artworkUrl ?: profile.avatar,
            genre = "artist-${profile.id}",
            trackIndex = index,
            tracks = tracks,
        )
    }
    // The queue starts at idx and is titled with the artist's best name. The player is opened only
    // after the queue has been handed over.
    PlayerController.playQueue(stations, idx, profile.bestName)
    onOpenPlayer()
}
