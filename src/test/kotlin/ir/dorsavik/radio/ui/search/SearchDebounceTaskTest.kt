package ir.dorsavik.radio.ui.search

import androidx.compose.runtime.mutableStateOf
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchDebounceTaskTest {
    @Test
    fun aCancelledSearchWritesNothingOnceItsCancelReturns() = runBlocking {
        val busy = mutableStateOf(false)
        val artists = mutableStateOf<List<ArtistItem>>(emptyList())
        val songs = mutableStateOf<List<Station>>(emptyList())
        val search = launch { SearchDebounceTask(busy, "sara", artists, songs).run() }
        while (!busy.value) delay(5) // the debounce is over and both searches are under way
        search.cancelAndJoin()
        val left = artists.value to songs.value

        delay(1_000) // time for a stray response from the backend stand-in
        assertEquals(left, artists.value to songs.value)

        // Left to finish, a search does fill both lists from the backend stand-in.
        SearchDebounceTask(busy, "lena", artists, songs).run()
        assertEquals("Lena Marlow", artists.value.single().name)
        assertEquals(false, songs.value.isEmpty() || busy.value)
    }
}
