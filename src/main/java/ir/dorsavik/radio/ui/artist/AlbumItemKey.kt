package ir.dorsavik.radio.ui.artist

import ir.dorsavik.radio.data.models.ArtistAlbum

/** `key` lambda for the album items. */
internal class AlbumItemKey(private val key: (ArtistAlbum) -> Any, private val items: List<ArtistAlbum>) : (Int) -> Any {
  /**
   * Turns a list index into the caller's key for that album. The index must be in range.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
