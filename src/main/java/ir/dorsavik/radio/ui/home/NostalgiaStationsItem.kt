/*
 * Renders the nostalgia shelf of the home list. It passes the given stations and the current
 * playback status to SpotifyShelf, with English or Persian labels.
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
 * The station list goes through unchanged, with no filtering or empty check here, so how an empty
 * list looks is left to SpotifyShelf.
 */
@Composable
internal fun LazyItemScope.NostalgiaStationsItem(
    nostalgiaStations: List<Station>,
    onOpenStationPlaylist: (Station) -> Unit,
    currentStation: State<Station?>,
    playing: State<Boolean>,
    buffering: State<Boolean>,
) {
    // Labels are picked from LanguageStore.isEnglish each time this item composes, and the Persian
    // text is used whenever that flag is false.
    SpotifyShelf(
        title = if (LanguageStore.isEnglish) "📻 Nostalgia & Golden Decades" else "📻 نوستالژی و دهه‌های طلایی",
        subtitle = if (LanguageStore.isEnglish) {
            "Memories with timeless classics"
        } else "خاطره‌بازی با ترانه‌های ماندگار دهه‌های ۵۰ تا ۹۰",
        stations = nostalgiaStations,
        currentStation = currentStation.value,
        playing = playing.value,
        buffering = buffering.value,
        onStationClick = remember(onOpenStationPlaylist) { { onOpenStationPlaylist.handleStationClick(it) } },
        onStationSelect = remember { { RadioPlayer.select(it) } },
    )
}
