package ir.dorsavik.radio.ui.player

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.data.models.TelegramTokenBody
import ir.dorsavik.radio.data.models.TelegramTokenEnvelope
import ir.dorsavik.radio.player.RadioPlayer

/**
 * Exceptions from the request come back as a failed Result instead of being thrown.
 */
private suspend fun fetchTelegramToken(station: Station): Result<TelegramTokenEnvelope> = runCatching {
    // Track id uses the current track's resolved id unless null or empty, then currentTrackId;
    // playback position is sent as an Int.
    ApiClient.api.telegramToken(
        TelegramTokenBody(
            trackType = station.currentTrackType,
            trackId = station.currentTrack?.resolvedTrackId?.takeIf { it.isNotEmpty() } ?: station.currentTrackId,
            trackTitle = station.displayTrackTitle,
            artist = station.displayArtist,
            streamUrl = ApiClient.absolute(station.currentStreamUrl),
            coverUrl = ApiClient.absolute(station.currentTrackArtwork),
            positionSec = RadioPlayer.currentTime.value.toInt(),
        )
    )
}
