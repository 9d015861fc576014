package ir.dorsavik.radio.ui.search

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Debounces keystrokes, then runs API and SoundCloud searches on IO as children of the calling job,
 * so cancelling that job on the next keystroke stops them before an older response can land.
 */
internal class SearchDebounceTask(
    private val isSearchingOnline: MutableState<Boolean>,
    private val q: String,
    private val apiArtists: MutableState<List<ArtistItem>>,
    private val scResults: MutableState<List<Station>>,
) {
    suspend fun run(): Unit = coroutineScope {
        // Cancelling during this 300 ms wait means neither search starts.
        delay(300)
        // Only the SoundCloud task clears this flag, so the artist search never ends the searching
        // state.
        isSearchingOnline.value = true
        launch(Dispatchers.IO) { loadArtists(q, apiArtists) }
        launch(Dispatchers.IO) { SoundcloudSearchTask(q, scResults, isSearchingOnline).run() }
    }
}
