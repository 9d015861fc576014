/*
 * Adds one lazy list item per single track, and tapping a card wraps that track in a one-track
 * station, selects it in the player, and then calls the open-player callback.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer

/** تک‌آهنگ‌ها — هر کارت یک ایستگاه تک‌آهنگی می‌سازد، پخش می‌کند و پخش‌کننده را باز می‌کند. */
internal fun LazyListScope.singleItems(
    singles: List<PlaylistTrack>,
    onOpenPlayer: () -> Unit,
) {
    // A track with a null id falls back to its hash code as the key.
    items(singles, key = { it.id ?: it.hashCode() }) { sng ->
        SingleCard(sng) {
            // Missing values fall back to set text: a null id gives "single-track", a null title
            // gives "Single", and a null artist gives an empty string.
            val station = Station(
                "single-${sng.id ?: "track"}",
                sng.title ?: "Single",
                sng.artist ?: "",
                sng.title,
                sng.streamUrl,
                sng.artworkUrl,
                "single",
                trackCount = 1,
                tracks = listOf(sng),
            )
            RadioPlayer.select(station)
            onOpenPlayer()
        }
    }
}
