/*
 * Checks a Spotify link by resolving it off the main thread, then either publishes the returned
 * entity as the preview or sets an error message.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.SpotifyEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs the async preview request used when checking a Spotify import link. */
internal suspend fun spotifyImportCheck(
    url: String,
    busy: MutableState<Boolean>,
    isEn: Boolean,
    error: MutableState<String?>,
    preview: MutableState<SpotifyEntity?>,
) {
    val result = withContext(Dispatchers.IO) { resolveSpotify(url) }
    busy.value = false
    result
        .onSuccess { env ->
            val data = env.data
            if (data == null) {
                // A successful response can still carry no data; the server's message is shown if
                // present, otherwise a fallback in the current language.
                error.value = env.message ?: (if (isEn) "No information found" else "اطلاعاتی یافت نشد")
            } else {
                preview.value = data
            }
        }
        .onFailure { e -> error.value = ApiClient.errorMessage(e) }
}
