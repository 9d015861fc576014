package ir.dorsavik.radio.ui.story

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.LyricsEnvelope
import ir.dorsavik.radio.data.models.Station

/**
 * Fetches lyrics for the station's current track, wrapping any failure in a Result.
 */
internal suspend fun fetchLyrics(station: Station): Result<LyricsEnvelope> = runCatching {
    // Duration is null without a current track; anything this call throws becomes a failed Result.
    ApiClient.api.lyrics(
        station.genre,
        station.displayTrackTitle,
        station.displayArtist,
        station.currentTrack?.duration,
    )
}
