/*
 * Click handler that turns one track of an album into a station, makes it the player's selection,
 * then runs the open-player callback.
 */
package ir.dorsavik.radio.ui.artist

import ir.dorsavik.radio.data.models.ArtistAlbum
import ir.dorsavik.radio.player.RadioPlayer

/** Tap-a-track → play just that one station. */
internal class AlbumTrackPlayAction(
    val album: ArtistAlbum,
    val trackIndex: Int,
    val onOpenPlayer: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        RadioPlayer.select(album.toStation(trackIndex))
        onOpenPlayer()
    }
}
