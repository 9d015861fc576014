package ir.dorsavik.radio.ui.home

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.StationsResponse

/**
 * SoundCloud song search for the home's merged search; any failure
 * is returned as a failed [Result].
 */
internal suspend fun searchSoundcloud(q: String): Result<StationsResponse> = runCatching {
    // Any exception thrown by this call becomes Result.failure instead of propagating.
    ApiClient.api.soundcloudSearch(q)
}
