/*
 * Fetches the playlists for one genre, then publishes them and clears the loading flag on the main
 * thread.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.Station
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadGenrePlaylists(category: GenreCategory, apiGenrePlaylists: MutableState<List<Station>>, isGenrePlaylistsLoading: MutableState<Boolean>) {
    // A thrown error becomes null, so the list is emptied and the loading flag still ends false.
    val response = try { ApiClient.api.genrePlaylists(category.id) } catch (e: Throwable) { null }
    withContext(Dispatchers.Main) {
        apiGenrePlaylists.value = response?.data ?: emptyList()
        isGenrePlaylistsLoading.value = false
    }
}
