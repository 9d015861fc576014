package ir.dorsavik.radio.ui.player

import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.models.Station

/**
 * Callers launch this without awaiting, so no result is reported back.
 */
internal suspend fun toggleFavorite(station: Station) {
    // Failures are swallowed; the favorite simply stays unchanged.
    runCatching { AuthStore.toggleFavorite(station) }
}
