package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.ArtistAlbum
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.TextTertiary

/** The album sheet: artwork and title, a close button, play the full album, then its tracks. */
@Composable
internal fun AlbumDetailBottomSheetContent(
    album: ArtistAlbum,
    colors: DynamicColors,
    onOpenPlayer: () -> Unit,
    currentStation: Station?,
    isPlaying: Boolean,
    s: LanguageStore.Strings,
    onDismiss: () -> Unit,
    english: Boolean,
) {
    val tracks = album.tracks.orEmpty()
    val currentStationState = rememberUpdatedState(currentStation)
    val isPlayingState = rememberUpdatedState(isPlaying)
    Column(modifier = Modifier.fillMaxWidth().padding(20.dp).navigationBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ArtworkImage(album.artworkUrl, Modifier.size(84.dp), cornerRadius = 14.dp)
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(s.albumDetail, color = colors.accentGlow, fontSize = 11.sp)
                Text(
                    album.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                val year = album.year?.takeIf { it.isNotBlank() }?.let { "$it • " }.orEmpty()
                Text(
                    "${album.artist.orEmpty()}\n$year${album.trackCount ?: tracks.size} ${s.tracksCount}",
                    color = TextTertiary, fontSize = 12.sp,
                )
            }
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.size(36.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.08f)),
            ) {
                CloseIconContent(s)()
            }
        }
        Button(
            onClick = {
                RadioPlayer.select(album.toStation(0))
                onOpenPlayer()
            },
            enabled = tracks.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
        ) {
            PlayFullAlbumContent(s)(this)
        }
        LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
            items(tracks.size) {
                AlbumTrackItem(tracks, album, colors, onOpenPlayer, currentStationState, isPlayingState)(this, it)
            }
        }
    }
}
