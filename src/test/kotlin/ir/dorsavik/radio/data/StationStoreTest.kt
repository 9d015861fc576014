/*
 * Seeds the station_store preferences with a JSON station list, as an earlier run would leave it.
 * It then checks that StationStore.init restores that list unchanged and derives the category list
 * from it.
 */
package ir.dorsavik.radio.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.squareup.moshi.Types
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StationStoreTest {
    @Test
    fun cachedStationsAreRestoredOnStart() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val stations = listOf(
            Station(genre = "jazz", serverName = "Jazz FM", streamUrl = "https://s/jazz", category = "international"),
            Station(genre = "mix", source = "custom", tracks = listOf(PlaylistTrack(id = "7", title = "Song"))),
        )
        // What the last successful fetch of an earlier run left behind.
        val adapter = ApiClient.moshi.adapter<List<Station>>(
            Types.newParameterizedType(List::class.java, Station::class.java)
        )
        // commit writes synchronously, so the cached list is in place before init reads it.
        context.getSharedPreferences("station_store", Context.MODE_PRIVATE).edit()
            .putString("cached_stations", adapter.toJson(stations)).commit()

        StationStore.init(context)

        // Equality holds only if Moshi round-trips every field set above, the custom station's
        // tracks included.
        assertEquals(stations, StationStore.stations.value)
        // The null id comes first, and "artists" is listed before the jazz station's own
        // "international" category.
        assertEquals(
            listOf(null, "artists", "international"),
            StationStore.availableCategories().map { it.id },
        )
    }
}
