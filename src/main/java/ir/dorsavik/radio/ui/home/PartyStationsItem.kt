/*
 * Renders the party and dance shelf of the home list. It forwards the given stations and the
 * player's current station, playing and buffering flags to SpotifyShelf.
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
 * This is an extension on LazyItemScope, so it can only be called from inside a lazy list item
 * block.
 */
@Composable
internal fun LazyItemScope.PartyStationsItem(
    partyStations: List<Station>,
    onOpenStationPlaylist: (Station) -> Unit,
    currentStation: State<Station?>,
    playing: State<Boolean>,
    buffering: State<Boolean>,
) {
    // A tap goes to handleStationClick on the playlist callback, while selection calls
    // RadioPlayer.select directly and needs no callback from the caller.
    SpotifyShelf(
        title = if (LanguageStore.isEnglish) "🪩 Party, Dance & High Energy" else "🪩 مهمونی، رقص و انرژی بالا",
        subtitle = if (LanguageStore.isEnglish) {
            "Club hits, dance, upbeat & remix party"
        } else "کلاب هیتس، دنس، ۶/۸ و ریمیکس‌های شاد",
        stations = partyStations,
        currentStation = currentStation.value,
        playing = playing.value,
        buffering = buffering.value,
        onStationClick = remember(onOpenStationPlaylist) { { onOpenStationPlaylist.handleStationClick(it) } },
        onStationSelect = remember { { RadioPlayer.select(it) } },
    )
}
