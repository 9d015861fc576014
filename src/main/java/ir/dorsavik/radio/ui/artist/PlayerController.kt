package ir.dorsavik.radio.ui.artist

import ir.dorsavik.radio.data.models.ArtistProfile
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer

/** Plays the artist's station at track [index]; nothing without a profile. */
internal fun playArtistTrack(profile: ArtistProfile?, index: Int) {
    RadioPlayer.select(profile?.toStation(index) ?: return)
}

/** Hands a queue of the artist's stations, one per track, to the player. */
internal object PlayerController {
    /** Plays the station at [index], titled [title] as the artist's own station is. */
    fun playQueue(stations: List<Station>, index: Int, title: String) {
        RadioPlayer.select(stations[index].copy(title = title))
    }
}
