/*
 * Draws the album at a lazy-list index as an AlbumCard; clicking the card writes that album into
 * the shared selection state.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.runtime.Composable
import ir.dorsavik.radio.data.models.ArtistAlbum

/** itemContent lambda for the album items. */
internal class AlbumItemContent(private val items: List<ArtistAlbum>, private val selectedAlbumState: androidx.compose.runtime.MutableState<ArtistAlbum?>) {
  @Composable
  operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
    // The index must lie within items.
    val album = items[index]
    AlbumCard(album, { selectedAlbumState.value = album })
  }
}
