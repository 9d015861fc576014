/*
 * Adds the previewed Spotify entity to the library off the main thread, then either refreshes the
 * library and resets the form or records a readable error.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.models.SpotifyEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the async request used when adding the previewed Spotify entity to the library. */
internal suspend fun spotifyImportAdd(
    entity: SpotifyEntity,
    link: MutableState<String>,
    busy: MutableState<Boolean>,
    preview: MutableState<SpotifyEntity?>,
    error: MutableState<String?>,
) {
    val result = withContext(Dispatchers.IO) { spotifyImportRequest(entity, link) }
    // Cleared before the result is examined, so the spinner stops whether the request succeeded or
    // failed.
    busy.value = false
    result
        .onSuccess {
            AuthStore.refreshLibrary()
            preview.value = null
            link.value = ""
        }
        .onFailure { e -> error.value = ApiClient.errorMessage(e) }
}
