package ir.dorsavik.radio.ui.search

import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics

internal class StationPlaylistAction(
    private val haptics: AppHaptics,
    private val onOpenStationPlaylist: (Station) -> Unit,
    private val station: Station,
) : () -> Unit {
    /** Opens the station's page; playing is left to the page or the card's play button. */
    override fun invoke() {
        haptics.lightClick()
        onOpenStationPlaylist(station)
    }
}
