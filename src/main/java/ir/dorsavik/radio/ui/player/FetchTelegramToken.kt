/*
 * Builds a token request from the station's current track and the player's playback position, then
 * sends it to the API; anything thrown comes back as a failed Result rather than propagating.
 */
package ir.dorsavik.radio.ui.player

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.data.models.TelegramTokenBody
import ir.dorsavik.radio.data.models.TelegramTokenEnvelope
import ir.dorsavik.radio.player.RadioPlayer

internal suspend fun fetchTelegramToken(station: Station): Result<TelegramTokenEnvelope> = runCatching {
    // The resolved track id is used only when present and non-empty, otherwise currentTrackId; the
    // playback position is passed through toInt.
    ApiClient.api.telegramToken(
        TelegramTokenBody(
            trackType = station.currentTrackType,
            trackId = station.currentTrack?.resolvedTrackId?.takeIf { it.isNotEmpty() } ?: station.currentTrackId,
            title = station.displayTrackTitle,
            artist = station.displayArtist,
            streamUrl = ApiClient.absolute(station.currentStreamUrl),
            artworkUrl = ApiClient.absolute(station.currentTrackArtwork),
            seconds = RadioPlayer.currentTime.value.toInt(),
        )
    )
}
