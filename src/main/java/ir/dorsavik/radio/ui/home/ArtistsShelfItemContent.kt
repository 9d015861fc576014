/*
 * Renders the artist at a list index as an ArtistFeedCard and passes that same artist to the click
 * callback when the card is tapped.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ir.dorsavik.radio.data.models.ArtistItem

private class ArtistsShelfItemContent(
    private val items: List<ArtistItem>,
    private val onArtistClick: (ArtistItem) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val artist = items[index]
        ArtistFeedCard(
            artist = artist,
            onClick = { onArtistClick(artist) },
        )
    }
}
