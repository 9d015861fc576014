package ir.dorsavik.radio.ui.home

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.ArtistItem
import kotlinx.coroutines.CancellationException

internal suspend fun searchArtistsInto(
    query: String,
    artistBusy: MutableState<Boolean>,
    artistSearchResults: MutableState<List<ArtistItem>>
) {
    val result = runCatching {
        ApiClient.api.searchArtists(query = query, limit = 6)
    }
    // Cleared on success and failure alike; a failed call clears the previous query's results, and
    // a cancellation goes on to the caller.
    artistBusy.value = false
    result.onSuccess { resp ->
        artistSearchResults.value = resp.data.orEmpty()
    }.onFailure { if (it is CancellationException) throw it; artistSearchResults.value = emptyList() }
}
