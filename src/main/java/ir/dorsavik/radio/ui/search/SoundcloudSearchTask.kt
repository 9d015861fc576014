package ir.dorsavik.radio.ui.search

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.Station

/**
 * Loads SoundCloud search hits; failures are ignored and leave the previous
 * results in place.
 */
internal class SoundcloudSearchTask(
    private val q: String,
    private val scResults: MutableState<List<Station>>,
    private val isSearchingOnline: MutableState<Boolean>,
) {
    suspend fun run() {
        // Any failure leaves the earlier results as they are, but a successful reply with null
        // data clears them.
        runCatching { ApiClient.api.soundcloudSearch(q) }.onSuccess { envelope ->
            scResults.value = envelope.data ?: emptyList()
        }
        // Runs after both success and failure, so the flag always resets once this search ends.
        isSearchingOnline.value = false
    }
}
