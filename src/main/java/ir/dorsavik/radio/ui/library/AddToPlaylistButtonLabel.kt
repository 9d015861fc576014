/*
 * Renders the add-to-playlist button label, taking its wording from the supplied language strings
 * so it follows the chosen language.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.dorsavik.radio.data.LanguageStore

/** Label of the preview card's add-to-playlist button. */
@Composable
internal fun RowScope.AddToPlaylistButtonLabel(
    strings: LanguageStore.Strings,
) {
    Text(strings.addToPlaylist)
}
