/*
 * Maps a lazy-list index to the content type of the album at that index.
 */
package ir.dorsavik.radio.ui.artist

import ir.dorsavik.radio.data.models.ArtistAlbum

/** `contentType` lambda for the album items. */
internal class AlbumItemContentType(private val contentType: (ArtistAlbum) -> Any?, private val items: List<ArtistAlbum>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
