/*
 * Process-wide LRU cache from artwork URL to extracted palette, capped at 48 entries. get and put
 * lock the object, so threads share one map.
 */
package ir.dorsavik.radio.ui.theme

internal object ArtworkPaletteCache {
    private const val MAX_ENTRIES = 48

    // Access-ordered map that evicts the least recently used palette
    private val entries = object : LinkedHashMap<String, CachedPalette>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CachedPalette>?): Boolean {
            // Checked after each put, so a 49th entry evicts the least recently used one; reads
            // through get also refresh recency.
            return size > MAX_ENTRIES
        }
    }

    @Synchronized
    fun get(url: String): CachedPalette? = entries[url]

    @Synchronized
    fun put(url: String, palette: CachedPalette) {
        entries[url] = palette
    }
}
