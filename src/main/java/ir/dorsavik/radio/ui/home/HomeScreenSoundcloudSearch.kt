package ir.dorsavik.radio.ui.home

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.Station

internal suspend fun searchSoundcloudInto(
    query: String,
    scBusy: MutableState<Boolean>,
    scResults: MutableState<List<Station>>
) {
    val result = runCatching { ApiClient.api.soundcloudSearch(query) }
    // Busy is cleared either way; a failure leaves scResults and scError untouched.
    scBusy.value = false
    result
        .onSuccess { resp -> scResults.value = resp.data.orEmpty() }
        .onFailure { /* errors are ignored here */ }
}
