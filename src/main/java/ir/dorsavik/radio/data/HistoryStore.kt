/*
 * Keeps a newest-first, size-capped list of played tracks as JSON in SharedPreferences and mirrors
 * it in a StateFlow for observers. init must run first: it binds the preferences and loads the
 * stored list, and before that, writes only change the in-memory flow. record and remove write
 * through persist, which stores the JSON and publishes the list together. clear deletes both keys
 * and empties the flow. The last-played entry is kept under its own key and read back separately
 * by lastPlayed and lastStation.
 */
package ir.dorsavik.radio.data

import android.content.Context
import android.content.SharedPreferences

import com.squareup.moshi.Types

import ir.dorsavik.radio.data.models.Station

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object HistoryStore {
    private const val PREFS = "history_store"
    private const val KEY_JSON = "history_json"
    private const val KEY_LAST = "last_played_json"
    /**
     * Upper bound on stored entries; record trims the oldest from the tail once the list grows
     * past it.
     */
    const val MAX_ENTRIES = 300

    private var prefs: SharedPreferences? = null

    /**
     * The adapter is built for List<HistoryEntry> through a parameterized type because the generic
     * element type is erased at runtime.
     */
    private val listAdapter by lazy {
        val type = Types.newParameterizedType(List::class.java, HistoryEntry::class.java)
        ApiClient.moshi.adapter<List<HistoryEntry>>(type)
    }

    private val entryAdapter by lazy {
        ApiClient.moshi.adapter(HistoryEntry::class.java)
    }

    private val _entries = MutableStateFlow<List<HistoryEntry>>(emptyList())
    /** Observable history entries. */
    val entriesFlow: StateFlow<List<HistoryEntry>> = _entries.asStateFlow()

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        _entries.value = readEntries()
    }

    fun entries(): List<HistoryEntry> = _entries.value

    private fun readEntries(): List<HistoryEntry> {
        val raw = prefs?.getString(KEY_JSON, null) ?: return emptyList()
        // Corrupt JSON or a null parse result falls back to an empty list rather than throwing.
        return runCatching { listAdapter.fromJson(raw) }.getOrNull() ?: emptyList()
    }

    /** Record a station as played. Deduplicates consecutive plays of the same track. */
    fun record(station: Station) {
        // Tracks without a non-blank display title are not recorded at all.
        val title = station.displayTrackTitle?.takeIf { it.isNotBlank() } ?: return
        // Falls back to a composite key when there is no track id, e.g. genre "jazz", trackIndex
        // null, title "Blue" gives "jazz_0_Blue".
        val key = station.currentTrackId?.takeIf { it.isNotBlank() }
            ?: "${station.genre}_${station.trackIndex ?: 0}_$title"
        val artist = station.displayArtist
        val current = entries().toMutableList()
        val now = System.currentTimeMillis()

        val last = current.firstOrNull()
        // Only the head is checked: the same key again within 15 seconds, e.g. played at 10_000
        // then 20_000 ms, refreshes playedAt instead of adding a row.
        if (last != null && last.key == key && now - last.playedAt < 15_000L) {
            // Recently played exact track — update timestamp only
            current[0] = last.copy(playedAt = now)
            persist(current)
            persistLast(current.first())
            return
        }

        // Remove any older entry for the same key, then push fresh entry at top
        current.removeAll { it.key == key }
        current.add(0, HistoryEntry(
            key = key,
            title = title,
            artist = artist,
            artworkUrl = station.currentTrackArtwork,
            genre = station.genre,
            source = station.source,
            streamUrl = station.currentStreamUrl,
            trackType = station.currentTrackType,
            trackIndex = station.trackIndex ?: 0,
            playedAt = now,
        ))
        // Drops from the end, which holds the oldest entries because new ones are inserted at
        // index 0.
        while (current.size > MAX_ENTRIES) current.removeAt(current.lastIndex)
        persist(current)
        // The head is the entry just written, so last-played follows the newest record.
        persistLast(current.first())
    }

    fun clear() {
        prefs?.edit()?.remove(KEY_JSON)?.remove(KEY_LAST)?.apply()
        _entries.value = emptyList()
    }

    fun remove(key: String) {
        val updated = entries().filter { it.key != key }
        // Removing the final entry clears both keys instead of persisting an empty list.
        if (updated.isEmpty()) {
            clear()
            return
        }
        persist(updated)
        // Re-reads the stored last-played entry; if it has the removed key, the new head replaces
        // it, otherwise it is left as is.
        val currentLast = prefs?.getString(KEY_LAST, null)?.let {
            runCatching { entryAdapter.fromJson(it) }.getOrNull()
        }
        if (currentLast?.key == key) persistLast(updated.first())
    }

    fun lastPlayed(): HistoryEntry? {
        val raw = prefs?.getString(KEY_LAST, null) ?: return null
        return runCatching { entryAdapter.fromJson(raw) }.getOrNull()
    }

    fun lastStation(): Station? {
        val entry = lastPlayed() ?: return null
        // Unlike HistoryEntry.toStation, this returns null when the entry has no playable stream
        // URL.
        if (entry.streamUrl.isNullOrBlank()) return null
        return Station(
            genre = entry.genre,
            title = entry.title,
            artist = entry.artist,
            streamUrl = entry.streamUrl,
            artworkUrl = entry.artworkUrl,
            source = entry.source ?: "history",
            trackIndex = entry.trackIndex,
        )
    }

    /**
     * The JSON and the flow are updated together so entriesFlow observers and later reads agree;
     * apply makes the disk write asynchronous.
     */
    private fun persist(list: List<HistoryEntry>) {
        val json = runCatching { listAdapter.toJson(list) }.getOrNull()
        prefs?.edit()?.putString(KEY_JSON, json)?.apply()
        _entries.value = list
    }

    private fun persistLast(entry: HistoryEntry) {
        val json = runCatching { entryAdapter.toJson(entry) }.getOrNull()
        prefs?.edit()?.putString(KEY_LAST, json)?.apply()
    }
}
