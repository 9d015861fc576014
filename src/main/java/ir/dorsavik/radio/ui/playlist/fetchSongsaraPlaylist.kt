package ir.dorsavik.radio.ui.playlist

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.data.models.StationsResponse

/**
 * Failures come back as a failed Result instead of being thrown.
 */
internal suspend fun fetchSongsaraPlaylist(station: Station): Result<StationsResponse> = runCatching {
    ApiClient.api.songsaraPlaylist(station.genre)
}
