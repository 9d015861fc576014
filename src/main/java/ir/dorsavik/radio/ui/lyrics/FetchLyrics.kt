/*
 * Requests lyrics for the station's current track, sending genre, display title, display artist
 * and optional duration, and returns any thrown failure as a Result.
 */
package ir.dorsavik.radio.ui.lyrics

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.LyricsEnvelope
import ir.dorsavik.radio.data.models.Station

internal suspend fun fetchLyrics(
    station: Station,
): Result<LyricsEnvelope> = runCatching {
    ApiClient.api.lyrics(
        station.genre,
        station.displayTrackTitle,
        station.displayArtist,
        station.currentTrack?.duration,
    )
}
