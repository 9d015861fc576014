/*
 * Renders the rap and hip-hop shelf of the home list. It passes the given stations and unwrapped
 * playback status to SpotifyShelf, with labels chosen by language.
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
 * currentStation is nullable, and its value is forwarded as is, so SpotifyShelf receives null
 * whenever the State holds no station.
 */
@Composable
internal fun LazyItemScope.RapStationsItem(
    rapStations: List<Station>,
    onOpenStationPlaylist: (Station) -> Unit,
    currentStation: State<Station?>,
    playing: State<Boolean>,
    buffering: State<Boolean>,
) {
    // All three State values are read here at call time, so SpotifyShelf gets plain values and
    // only this item depends on those States.
    SpotifyShelf(
        title = if (LanguageStore.isEnglish) "🎤 Rap, Hip-Hop & Street" else "🎤 رپ، هیپ‌هاپ و خیابون",
        subtitle = if (LanguageStore.isEnglish) {
            "Heavy beats, trap & iconic collabs"
        } else "بیت‌های سنگین، ترپ و همکاری‌های ماندگار",
        stations = rapStations,
        currentStation = currentStation.value,
        playing = playing.value,
        buffering = buffering.value,
        onStationClick = remember(onOpenStationPlaylist) { { onOpenStationPlaylist.handleStationClick(it) } },
        onStationSelect = remember { { RadioPlayer.select(it) } },
    )
}
