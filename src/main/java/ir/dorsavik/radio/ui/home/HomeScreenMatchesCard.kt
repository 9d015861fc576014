/*
 * Puts the header-search results inside a full-width glass card that is inset 16dp from the list
 * edges. Every argument passes straight through to HomeScreenSearchContent. The four MutableState
 * parameters are handed down as the same objects, so any writes inside the search content change
 * the caller's state directly.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.GlassCard

/**
 * Glass card listing the artists and tracks matched by the header search.
 */
@Composable
internal fun LazyItemScope.HomeScreenMatchesCard(
    allMatchedArtists: List<ArtistItem>,
    onOpenArtist: (String) -> Unit,
    allMatchedTracks: List<Station>,
    dynamic: DynamicColors,
    scBusy: MutableState<Boolean>,
    artistBusy: MutableState<Boolean>,
    onOpenPlayer: () -> Unit,
    headerSearch: MutableState<String>,
    scError: MutableState<String?>
) {
        // The horizontal inset sits on the outer Box, outside the card. This lets the card fill
        // the remaining width with its rounded edges fully visible.
        Box(modifier = Modifier.padding(horizontal = 16.dp)) {
        GlassCard(modifier = Modifier.fillMaxWidth(), cornerRadius = 22.dp) {
        // Two parameters are renamed on the way down: allMatchedArtists becomes artists and
        // allMatchedTracks becomes tracks.
        HomeScreenSearchContent(
            artists = allMatchedArtists,
            onOpenArtist = onOpenArtist,
            tracks = allMatchedTracks,
            dynamic = dynamic,
            scBusy = scBusy,
            artistBusy = artistBusy,
            onOpenPlayer = onOpenPlayer,
            headerSearch = headerSearch,
            scError = scError,
        )
        }
        }
}
