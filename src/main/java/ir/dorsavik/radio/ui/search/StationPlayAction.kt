/*
 * Play action for one station: gives a light haptic, selects the station in RadioPlayer, then
 * calls onOpenPlayer, in that order.
 */
package ir.dorsavik.radio.ui.search

import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.AppHaptics

internal class StationPlayAction(
    private val haptics: AppHaptics,
    private val station: Station,
    private val onOpenPlayer: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        haptics.lightClick()
        RadioPlayer.select(station)
        onOpenPlayer()
    }
}
