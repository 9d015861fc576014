/*
 * Runs an artist search through the API and stores the returned artists in a Compose state.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.ArtistItem

internal suspend fun loadArtists(search: String, apiArtists: MutableState<List<ArtistItem>>) {
    // If the call throws, the function returns early and the previous artists stay in place; null
    // data instead clears the list.
    val env = try { ApiClient.api.searchArtists(search, 8) } catch (e: Throwable) { null } ?: return
    apiArtists.value = env.data ?: emptyList()
}
