package ir.dorsavik.radio.ui.playlist

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.data.models.StationsResponse

/**
 * Failures come back as a failed Result instead of being thrown.
 */
internal suspend fun fetchSongsaraPlaylist(station: Station): Result<StationsResponse> = runCatching {
    ApiClient.api.songsaraPlaylist(station.genre)
}

/**
 * Fills a Songsara station that has no tracks yet: its playlist from the backend, cached by genre
 * for the next visit. Other stations and a failed or empty fetch leave the shown tracks as they are.
 */
internal suspend fun loadStationTracks(station: Station?, setTracks: (List<PlaylistTrack>) -> Unit) {
    if (station == null || !station.needsHydration) return
    val tracks = fetchSongsaraPlaylist(station).getOrNull()?.data?.firstOrNull()?.tracks
    if (tracks.isNullOrEmpty()) return
    OfflineStore.cacheStationTracks(station.genre, tracks)
    setTracks(tracks)
}
