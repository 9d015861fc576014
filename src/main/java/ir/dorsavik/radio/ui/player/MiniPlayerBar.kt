/*
 * Shows a compact bar for whatever station RadioPlayer has selected, driven by its currentStation
 * and isPlaying flows. Both the whole bar and its trailing button give a light haptic first. The
 * bar then calls onOpenPlayer, while the button toggles playback through RadioPlayer without
 * leaving the screen.
 */
package ir.dorsavik.radio.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.common.rememberAppHaptics
import ir.dorsavik.radio.ui.theme.BorderColor
import ir.dorsavik.radio.ui.theme.SurfaceGlass
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary

/** The current station's track with play/pause; hidden while nothing is selected, tap opens the full player. */
@Composable
fun MiniPlayerBar(modifier: Modifier = Modifier, onOpenPlayer: () -> Unit) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest value, so
    // a screen in the background does not keep recomposing on track changes.
    val current by RadioPlayer.currentStation.collectAsStateWithLifecycle()
    val isPlaying by RadioPlayer.isPlaying.collectAsStateWithLifecycle()
    val haptics = rememberAppHaptics()
    // Both flows are collected before this return, so the bar stays subscribed while empty and
    // appears on the next recomposition once a station is selected. Returning here emits nothing.
    val station = current ?: return
    // One shape feeds clip, background and border, so all three follow the same corners. Clipping
    // before clickable keeps the press ripple inside them.
    val shape = RoundedCornerShape(20.dp)
    Row(
        modifier = modifier
            .padding(horizontal = 12.dp)
            .fillMaxWidth()
            .clip(shape)
            .background(SurfaceGlass.copy(alpha = 0.94f), shape)
            .border(1.dp, BorderColor, shape)
            .clickable { haptics.lightClick(); onOpenPlayer() }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ArtworkImage(url = station.currentTrackArtwork, modifier = Modifier.size(46.dp), cornerRadius = 12.dp)
        // weight(1f) gives the text all the width left after the artwork and button, so a long
        // title ends in an ellipsis instead of pushing the button off the bar.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(station.displayTrackTitle, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // When the track has no artist, the station's name fills the second line.
            Text(station.displayArtist ?: station.displayName, color = TextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The button handles its own tap, so pressing it toggles playback without also opening the
        // player.
        IconButton(onClick = { haptics.lightClick(); RadioPlayer.togglePlayPause() }) {
            Icon(
                if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (isPlaying) "Pause" else "Play",
                tint = TextPrimary,
            )
        }
    }
}
