package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.CardBg
import ir.dorsavik.radio.ui.theme.EqualizerBars
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextTertiary

/** A shelf's tap opens the station's playlist; its play button selects the station instead. */
internal fun ((Station) -> Unit).handleStationClick(station: Station) = invoke(station)

/** A titled horizontal row of station cards, keyed by genre. */
@Composable
internal fun SpotifyShelf(
    title: String,
    subtitle: String,
    stations: List<Station>,
    currentStation: Station?,
    playing: Boolean,
    buffering: Boolean,
    onStationClick: (Station) -> Unit,
    onStationSelect: (Station) -> Unit,
) {
    val itemContent = SpotifyShelfItemsContent(stations, currentStation, playing, buffering, onStationClick, onStationSelect)
    Column {
        Text(title, Modifier.padding(horizontal = 16.dp), color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, Modifier.padding(horizontal = 16.dp), color = TextTertiary, fontSize = 12.sp)
        LazyRow(
            modifier = Modifier.padding(top = 10.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(
                stations.size,
                key = SpotifyShelfItemsKey({ (it as Station).genre }, stations),
                contentType = SpotifyShelfItemsContentType(SpotifyShelfItemsNoContentType, stations),
            ) { itemContent(this, it) }
        }
    }
}

/** The sixth shelf: the on-demand playlists. */
@Composable
internal fun LazyItemScope.PlaylistStations(
    playlistStations: List<Station>,
    onOpenStationPlaylist: (Station) -> Unit,
    currentStation: State<Station?>,
    playing: State<Boolean>,
    buffering: State<Boolean>,
) {
    SpotifyShelf(
        title = LanguageStore.strings.curatedPlaylists,
        subtitle = if (LanguageStore.isEnglish) "Playlists to play track by track" else "پلی‌لیست‌هایی برای پخش آهنگ به آهنگ",
        stations = playlistStations,
        currentStation = currentStation.value,
        playing = playing.value,
        buffering = buffering.value,
        onStationClick = remember(onOpenStationPlaylist) { { onOpenStationPlaylist.handleStationClick(it) } },
        onStationSelect = remember { { RadioPlayer.select(it) } },
    )
}

/** A shelf card: the artwork with its play button, the station's name and genre. */
@Composable
internal fun SpotifyFeedCard(
    channel: Station,
    isSelected: Boolean,
    isPlaying: Boolean,
    onChannelClick: () -> Unit,
    onPlayClick: () -> Unit,
) {
    val colors = LocalDynamicColors.current
    Column(Modifier.width(140.dp).clip(RoundedCornerShape(16.dp)).clickable(onClick = onChannelClick)) {
        Box(Modifier.size(140.dp)) {
            ArtworkImage(channel.currentTrackArtwork, Modifier.fillMaxSize(), cornerRadius = 16.dp)
            PlayBadge(isPlaying, onPlayClick, Modifier.align(Alignment.BottomEnd).padding(8.dp))
        }
        CardTitle(channel.displayName, if (isSelected) colors.accentGlow else TextPrimary)
        Text(channel.displayGenre ?: channel.displayTrackTitle, color = TextTertiary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Round play button; the bars move in it while its station plays. */
@Composable
private fun PlayBadge(isPlaying: Boolean, onPlay: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier
            .size(34.dp)
            .shadow(8.dp, CircleShape)
            .clip(CircleShape)
            .background(LocalDynamicColors.current.accent)
            .clickable(onClick = onPlay),
        contentAlignment = Alignment.Center,
    ) {
        if (isPlaying) EqualizerBars(Modifier.size(14.dp), barCount = 3)
        else Icon(Icons.Filled.PlayArrow, contentDescription = "Play", modifier = Modifier.size(20.dp), tint = Color.White)
    }
}

/** Two columns of compact tiles: a tap opens the station, the play button selects it. */
@Composable
internal fun SpotifyQuickAccessGrid(
    stations: List<Station>,
    currentStation: Station?,
    isPlaying: Boolean,
    isBuffering: Boolean,
    onClick: (Station) -> Unit,
    onPlay: (Station) -> Unit,
) {
    val accent = LocalDynamicColors.current.accent
    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        stations.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { station ->
                    val isCurrent = currentStation?.genre == station.genre
                    Row(
                        Modifier
                            .weight(1f)
                            .height(56.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (isCurrent && (isPlaying || isBuffering)) accent.copy(alpha = 0.22f) else CardBg)
                            .clickable { onClick(station) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ArtworkImage(station.currentTrackArtwork, Modifier.size(56.dp), cornerRadius = 0.dp)
                        Text(
                            station.displayName,
                            Modifier.weight(1f).padding(horizontal = 8.dp),
                            color = TextPrimary,
                            fontSize = 12.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        PlayBadge(isCurrent && isPlaying, { onPlay(station) }, Modifier.padding(end = 8.dp))
                    }
                }
                // A lone tile keeps half the width.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}
