/*
 * Fetches a playlist's detail by the summary's id, publishes it to the detail state and caches it
 * offline; a failure becomes an error message.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.runtime.MutableState

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.PlaylistDetail
import ir.dorsavik.radio.data.models.PlaylistSummary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadPlaylistDetail(
    summary: PlaylistSummary?,
    detail: MutableState<PlaylistDetail?>,
    error: MutableState<String?>,
) {
    // A null summary changes neither state.
    if (summary == null) return
    val result = withContext(Dispatchers.IO) {
        runCatching { ApiClient.api.playlist(summary.id) }
    }
    // A successful reply whose data is null updates neither the state nor the cache.
    result.onSuccess { envelope ->
        envelope.data?.let {
            detail.value = it
            OfflineStore.cachePlaylistDetail(it)
        }
    }
    // Only surface the error when nothing has been shown yet.
    result.exceptionOrNull()?.let {
        if (detail.value == null) error.value = ApiClient.errorMessage(it)
    }
}
