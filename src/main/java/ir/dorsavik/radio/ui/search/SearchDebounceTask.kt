package ir.dorsavik.radio.ui.search

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Debounces keystrokes, then runs API and SoundCloud searches on IO. */
internal class SearchDebounceTask(
    private val isSearchingOnline: MutableState<Boolean>,
    private val q: String,
    private val apiArtists: MutableState<List<ArtistItem>>,
    private val scResults: MutableState<List<Station>>,
) {
    suspend fun run(scope: CoroutineScope) {
        // Cancelling during this 300 ms wait means neither search starts.
        delay(300)
        // Only the SoundCloud task clears this flag, so the artist search never ends the searching
        // state.
        isSearchingOnline.value = true
        scope.launch(Dispatchers.IO) { ArtistSearchTask(q, apiArtists)() }
        scope.launch(Dispatchers.IO) { SoundcloudSearchTask(q, scResults, isSearchingOnline).run() }
    }
}
