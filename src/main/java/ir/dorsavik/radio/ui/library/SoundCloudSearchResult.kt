/*
 * Calls the SoundCloud search API with the trimmed query text, turning any thrown exception into a
 * failed Result.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.runtime.MutableState

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.StationsResponse

internal suspend fun searchSoundCloud(query: MutableState<String>): Result<StationsResponse> =
    runCatching { ApiClient.api.soundcloudSearch(query.value.trim()) }
