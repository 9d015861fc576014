package ir.dorsavik.radio.ui.home

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.ArtistItem

internal suspend fun searchArtistsInto(
    query: String,
    artistBusy: MutableState<Boolean>,
    artistSearchResults: MutableState<List<ArtistItem>>
) {
    val result = runCatching {
        ApiClient.api.searchArtists(query = query, limit = 6)
    }
    // Cleared on success and failure alike; a failed call leaves the previous results in place.
    artistBusy.value = false
    result.onSuccess { resp ->
        artistSearchResults.value = resp.data.orEmpty()
    }
}
