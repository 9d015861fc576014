/*
 * Renders the calm and instrumental shelf of the home list. It hands the given stations and the
 * current playback status to SpotifyShelf, with the title and subtitle chosen by
 * LanguageStore.isEnglish.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer

/**
 * Playback status comes in as State objects and is read inside this item, so a change in playing
 * or buffering recomposes this row rather than its caller.
 */
@Composable
internal fun LazyItemScope.CalmStationsItem(
    calmStations: List<Station>,
    onOpenStationPlaylist: (Station) -> Unit,
    currentStation: State<Station?>,
    playing: State<Boolean>,
    buffering: State<Boolean>,
) {
    // Both lambdas are remembered, so SpotifyShelf gets the same instances across recompositions
    // unless onOpenStationPlaylist changes.
    SpotifyShelf(
        title = if (LanguageStore.isEnglish) "🌿 Calm, Focus & Instrumental" else "🌿 آرامش، تمرکز و بی‌کلام",
        subtitle = if (LanguageStore.isEnglish) {
            "Piano, traditional, lo-fi & relaxing melodies"
        } else "پیانو، سنتور، لوفای و ملودی‌های آرامش‌بخش",
        stations = calmStations,
        currentStation = currentStation.value,
        playing = playing.value,
        buffering = buffering.value,
        onStationClick = remember(onOpenStationPlaylist) { { onOpenStationPlaylist.handleStationClick(it) } },
        onStationSelect = remember { { RadioPlayer.select(it) } },
    )
}
