/*
 * Renders the hot and trending shelf of the home list. It matches the other shelves in this
 * package except for its labels and the station list it receives.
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
 * Parameters mirror the sibling shelf items, so one home list can feed all of them the same three
 * playback State objects.
 */
@Composable
internal fun LazyItemScope.HotStationsItem(
    hotStations: List<Station>,
    onOpenStationPlaylist: (Station) -> Unit,
    currentStation: State<Station?>,
    playing: State<Boolean>,
    buffering: State<Boolean>,
) {
    // The click lambda is keyed on onOpenStationPlaylist, so a new one is made only when the
    // caller passes a different callback. The select lambda captures no parameter, so it is
    // remembered once with no key.
    SpotifyShelf(
        title = if (LanguageStore.isEnglish) "🔥 Hot & Trending" else "🔥 داغ‌ترین و پرطرفدار",
        subtitle = if (LanguageStore.isEnglish) {
            "Popular & live Dorsavik stations"
        } else "ایستگاه‌های محبوب و زنده شایانیفای",
        stations = hotStations,
        currentStation = currentStation.value,
        playing = playing.value,
        buffering = buffering.value,
        onStationClick = remember(onOpenStationPlaylist) { { onOpenStationPlaylist.handleStationClick(it) } },
        onStationSelect = remember { { RadioPlayer.select(it) } },
    )
}
