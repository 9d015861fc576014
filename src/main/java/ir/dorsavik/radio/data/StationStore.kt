package ir.dorsavik.radio.data

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import ir.dorsavik.radio.data.models.Station
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide cache of the station list + categories.
 * Filtering happens client-side by each station's `category`.
 *
 * The last successfully fetched list is persisted and restored in [init].
 */
object StationStore {

    private const val PREFS = "station_store"
    private const val KEY_STATIONS = "cached_stations"

    private var prefs: SharedPreferences? = null

    private val stationsAdapter: JsonAdapter<List<Station>> by lazy {
        ApiClient.moshi.adapter<List<Station>>(
            Types.newParameterizedType(List::class.java, Station::class.java)
        )
    }

    /** Persian labels for the station `category` keys coming from the API. */
    private val labelsFa = mapOf(
        "iranian" to "ایرانی",
        "persian" to "ایرانی",
        "international" to "بین‌المللی",
        "instrumental" to "بی‌کلام",
        "electronic" to "الکترونیک",
        "hiphop" to "هیپ‌هاپ",
    )

    private val labelsEn = mapOf(
        "iranian" to "Persian",
        "persian" to "Persian",
        "international" to "International",
        "instrumental" to "Instrumental",
        "electronic" to "Electronic",
        "hiphop" to "Hip-Hop",
    )

    /** A filter bucket: which stations belong to it and what to call it. */
    data class Category(
        val id: String?,
        val labelFa: String,
        val labelEn: String,
    ) {
        val label: String
            get() = if (LanguageStore.isEnglish) labelEn else labelFa

        // One label is used for both languages.
        constructor(id: String?, label: String) : this(id, label, label)
    }

    val allCategory = Category(null, "همه", "All")

    fun init(context: Context) {
        // Until this runs, persist does nothing.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs?.getString(KEY_STATIONS, null)?.let { json ->
            val cached = runCatching { stationsAdapter.fromJson(json).orEmpty() }
                .getOrDefault(emptyList())
            // A cache that is missing, unparseable or empty leaves the current list untouched
            // rather than clearing it.
            if (cached.isNotEmpty()) _stations.value = cached
        }
        // When the cache restored anything, this call returns without fetching, because stations
        // are already non-empty and force is false.
        load()
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _stations = MutableStateFlow<List<Station>>(emptyList())
    val stations: StateFlow<List<Station>> = _stations.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /** Message from a failed fetch while no stations are available, cleared on success. */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _category = MutableStateFlow(allCategory)
    val category: StateFlow<Category> = _category.asStateFlow()

    /** Virtual category for artists. */
    val artistsCategory = Category("artists", "خوانندگان", "Artists")

    fun setCategory(value: Category) {
        _category.value = value
    }

    /** True when [station] belongs to [category]. */
    fun matches(category: Category, station: Station): Boolean {
        // A null id, as on allCategory, matches every station.
        val id = category.id ?: return true
        // This is case-insensitive, and a station with a null category never matches a non-null
        // id.
        return station.category.equals(id, ignoreCase = true)
    }

    /**
     * Fetch (or refresh) the station list. No-op while a fetch is in flight,
     * or when stations are already loaded and [force] is false.
     */
    fun load(force: Boolean = false) {
        // Both guards read state before launching, and isLoading turns true before the launch, so a
        // second call made at once finds the fetch in flight.
        if (_isLoading.value) return
        if (!force && _stations.value.isNotEmpty()) return
        _isLoading.value = true
        scope.launch {
            val result = runCatching { ApiClient.api.stations() }
            result.onSuccess {
                val fresh = it.data.orEmpty()
                _stations.value = fresh
                persist(fresh)
                _error.value = null
                // If the selected category is now empty, reset to "همه". The virtual artists
                // category holds no stations and stays.
                if (_category.value.id != null && _category.value != artistsCategory && _stations.value.none {
                        matches(
                            _category.value,
                            it
                        )
                    }
                ) {
                    _category.value = allCategory
                }
            }
            // A failure with stations already shown, such as cached ones, is not reported; the
            // existing list stays visible.
            result.onFailure { e ->
                if (_stations.value.isEmpty()) _error.value = ApiClient.errorMessage(e)
            }
            _isLoading.value = false
        }
    }

    /**
     * The filter buckets derived from the `category` values actually present
     * on the loaded stations, preceded by the "all" and artists categories.
     */
    fun availableCategories(): List<Category> {
        // Ids are trimmed, blanks dropped, then deduplicated case-sensitively and sorted. The
        // label lookup is lowercased: "jazz" gets labelFa "jazz" and labelEn "Jazz".
        val ids = _stations.value
            .mapNotNull { it.category?.trim()?.takeIf { s -> s.isNotEmpty() } }
            .distinct()
            .sorted()
        return listOf(allCategory, artistsCategory) + ids.map { id ->
            Category(
                id = id,
                labelFa = labelsFa[id.lowercase()] ?: id,
                labelEn = labelsEn[id.lowercase()] ?: id.replaceFirstChar { it.uppercase() },
            )
        }
    }

    private fun persist(stations: List<Station>) {
        // If serialization fails, putString receives null, which removes the stored key rather
        // than keeping the stale list.
        prefs?.edit()?.putString(KEY_STATIONS, runCatching { stationsAdapter.toJson(stations) }.getOrNull())?.apply()
    }
}
