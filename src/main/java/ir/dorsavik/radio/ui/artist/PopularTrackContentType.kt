package ir.dorsavik.radio.ui.artist

import ir.dorsavik.radio.data.models.PlaylistTrack

/**
 * Gives every row the same null content type so rows can reuse each other's layout.
 */
internal class PopularTrackContentType(
    private val items: List<PlaylistTrack>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // All rows share one content type; the lookup only checks the index
        items[index]
        return null
    }
}
