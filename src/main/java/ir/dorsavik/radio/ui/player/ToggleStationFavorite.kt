/*
 * Toggles a station's favorite state through AuthStore and discards any thrown failure.
 */
package ir.dorsavik.radio.ui.player

import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.models.Station

private suspend fun toggleStationFavorite(station: Station) {
    runCatching { AuthStore.toggleFavorite(station) }
}
