package ir.dorsavik.radio.ui.home

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.Station
import kotlinx.coroutines.CancellationException

internal suspend fun searchSoundcloudInto(
    query: String,
    scBusy: MutableState<Boolean>,
    scResults: MutableState<List<Station>>,
    scError: MutableState<String?>
) {
    val result = runCatching { ApiClient.api.soundcloudSearch(query) }
    // Busy is cleared either way; a failure clears the previous query's results and shows its
    // error, and a cancellation goes on to the caller.
    scBusy.value = false
    result
        .onSuccess { resp -> scResults.value = resp.data.orEmpty() }
        .onFailure { if (it is CancellationException) throw it; scResults.value = emptyList(); scError.value = ApiClient.errorMessage(it) }
}
