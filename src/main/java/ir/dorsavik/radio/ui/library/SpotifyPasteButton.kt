/*
 * Icon button that pastes clipboard text into the Spotify link state, clearing the previous
 * preview and error so they no longer describe the old link.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager

import ir.dorsavik.radio.data.models.SpotifyEntity

@Composable
internal fun SpotifyPasteButton(
    clipboard: ClipboardManager,
    link: MutableState<String>,
    preview: MutableState<SpotifyEntity?>,
    error: MutableState<String?>,
    isEn: Boolean,
) {
    // When the clipboard holds no text, getText returns null and the tap changes nothing.
    IconButton(onClick = {
        clipboard.getText()?.text?.let { link.value = it; preview.value = null; error.value = null }
    }) { SpotifyPasteIcon(isEn) }
}
