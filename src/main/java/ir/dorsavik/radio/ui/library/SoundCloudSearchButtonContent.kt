/*
 * Renders the SoundCloud search trigger: a spinner while a search runs, otherwise a round search
 * button. A tap launches searchSoundCloud in the caller's scope and writes busy, error and results
 * back into state the caller owns and reads.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.TextTertiary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun SoundCloudSearchButtonContent(
    scope: CoroutineScope,
    strings: LanguageStore.Strings,
    busy: MutableState<Boolean>,
    query: MutableState<String>,
    error: MutableState<String?>,
    results: MutableState<List<Station>>,
    isEn: Boolean,
) {
    // While busy is true the button is swapped for a spinner, so another search cannot start until
    // this one resets busy.
    if (busy.value) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Accent, strokeWidth = 2.dp)
    } else {
        // The background and the clickable both test query.value.isNotBlank(), so a blank or
        // whitespace-only query shows a faint white circle and ignores taps.
        Box(
            modifier = Modifier
                .size(36.dp)
                .background(
                    if (query.value.isNotBlank()) Accent
                    else Color.White.copy(alpha = 0.08f),
                    CircleShape,
                )
                .clickable(enabled = query.value.isNotBlank()) {
                    // Runs the SoundCloud search for the trimmed query and publishes the outcome.
                    scope.launch {
                        // The old error is cleared first so it does not show while the new request
                        // runs.
                        busy.value = true; error.value = null
                        val r = searchSoundCloud(query)
                        // Busy is reset on both success and failure, before the outcome is
                        // published.
                        busy.value = false
                        // On success, results is replaced with the response data, and null data
                        // becomes an empty list; on failure, only the localized message is set and
                        // earlier results stay.
                        r.fold(
                            { results.value = it.data.orEmpty() },
                            { error.value = strings.loadFailed },
                        )
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // The tint follows the same blank check: white on the accent circle when a search can
            // run, tertiary otherwise.
            Icon(
                Icons.Filled.Search,
                contentDescription = if (isEn) "Search" else "جستجو",
                modifier = Modifier.size(18.dp),
                tint = if (query.value.isNotBlank()) Color.White else TextTertiary,
            )
        }
    }
}
