/*
 * Stores composable lambdas as vals on a singleton object, so each recomposition passes the
 * identical lambda instance instead of building a new one. Three are LazyItemScope extensions
 * meant as lazy list item content; the last is a plain slot lambda.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.ui.auth.LanguagePickerRow
import ir.dorsavik.radio.ui.theme.TextTertiary

// Composable lambdas of LibraryScreen, created once and shared.
object LibraryScreenComposables {

    /**
     * The LazyItemScope receiver lets this be handed straight to a lazy list item; the body only
     * calls SpotifyImportSection.
     */
    internal val spotifyImportItem: @Composable LazyItemScope.() -> Unit = {
        SpotifyImportSection()
    }

    /**
     * Same item pattern, wrapping SoundCloudSearchSection.
     */
    internal val soundCloudSearchItem: @Composable LazyItemScope.() -> Unit = {
        SoundCloudSearchSection()
    }

    /**
     * The 4.dp spacer is inside the same item as the picker row, so the gap moves with the row.
     */
    internal val languagePickerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(4.dp))
        LanguagePickerRow()
    }

    // Search icon slot.
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = TextTertiary,
        )
    }
}
