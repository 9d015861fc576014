/*
 * Wraps a favorite-button click as a no-argument function object that forwards its captured
 * station, haptics, callbacks and enabled flag to handleFavoriteClick.
 */
package ir.dorsavik.radio.ui.player

import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics

internal class FavoriteClickAction(
    private val station: Station,
    private val haptics: AppHaptics,
    private val onStart: () -> Unit,
    private val enabled: Boolean,
    private val onDone: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        handleFavoriteClick(station, haptics, onStart, enabled, onDone)
    }
}
