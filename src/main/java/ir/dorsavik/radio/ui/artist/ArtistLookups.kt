/*
 * Starts one background search per artist name and writes each result back into the same index of
 * a shared Compose state list. Each lookup runs on the IO dispatcher, picks a best match from the
 * returned artists, then switches to the main dispatcher to replace its slot with the match, a
 * cleared searching flag and a not-found flag.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.ArtistItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun CoroutineScope.launchArtistLookups(
    artistNames: List<String>,
    candidates: SnapshotStateList<ArtistCandidateUi>,
) {
    artistNames.forEachIndexed { index, name ->
        launch(Dispatchers.IO) {
            val cleanName = name.trim()
            // Any thrown error becomes null, which leaves an empty artist list and so marks the
            // candidate not found.
            val response = runCatching { ApiClient.api.searchArtists(cleanName, 5) }.getOrNull()
            val artists: List<ArtistItem> = response?.data.orEmpty()
            val needle = cleanName.lowercase()
            // Prefer an exact name match, then a partial match, then the first result.
            val matched = artists.firstOrNull { artist ->
                artist.name.equals(cleanName, ignoreCase = true) ||
                    artist.faName?.equals(cleanName, ignoreCase = true) == true ||
                    artist.displayName?.equals(cleanName, ignoreCase = true) == true
            } ?: artists.firstOrNull { artist ->
                artist.name.lowercase().contains(needle) ||
                    artist.faName?.lowercase()?.contains(needle) == true
            } ?: artists.firstOrNull()
            withContext(Dispatchers.Main) {
                // The index is the only link between a name and its slot, so this check skips the
                // write if the list has shrunk since launch.
                if (index < candidates.size) {
                    val old = candidates[index]
                    candidates[index] = old.copy(item = matched, isSearching = false, notFound = matched == null)
                }
            }
        }
    }
}
