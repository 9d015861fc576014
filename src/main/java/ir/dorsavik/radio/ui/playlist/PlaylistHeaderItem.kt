/*
 * Draws the top row of a playlist screen: a white back button at the start and, only when a
 * playlist summary is present, an overflow menu at the end offering edit and delete. The header
 * holds no state of its own; it sets flags the caller passes in (menu open, editing, confirm
 * delete), so the caller must watch editingPlaylist and confirmDelete to show the matching UI. The
 * back label comes from LanguageStore strings, while the other labels switch on isEn between
 * English and Persian literals.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.PlaylistSummary

@Composable
internal fun LazyItemScope.PlaylistHeaderItem(
    onBack: () -> Unit,
    summary: PlaylistSummary?,
    strings: LanguageStore.Strings,
    menu: MutableState<Boolean>,
    isEn: Boolean,
    editingPlaylist: MutableState<Boolean>,
    confirmDelete: MutableState<Boolean>,
) {
    // statusBarsPadding keeps the buttons below the system status bar.
    Row(
        modifier = Modifier.fillMaxWidth().statusBarsPadding(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) { PlaylistBackIcon(strings) }
        // The weighted spacer takes all free width, pushing the menu button to the end edge.
        Spacer(Modifier.weight(1f))
        // With no summary loaded, the menu is left out, so edit or delete cannot be requested for
        // a missing playlist.
        if (summary != null) {
            // The Box anchors the DropdownMenu to the menu button's position.
            Box {
                IconButton(onClick = { menu.value = true }) { PlaylistMenuIcon(isEn) }
                DropdownMenu(
                    expanded = menu.value,
                    onDismissRequest = { menu.value = false },
                ) {
                    // Each item closes the menu before raising its flag, so the dropdown does not
                    // stay open behind what follows.
                    DropdownMenuItem(
                        text = { EditPlaylistItemText(isEn) },
                        onClick = {
                            menu.value = false
                            editingPlaylist.value = true
                        },
                    )
                    DropdownMenuItem(
                        text = { DeletePlaylistItemText(isEn) },
                        onClick = {
                            menu.value = false
                            confirmDelete.value = true
                        },
                    )
                }
            }
        }
    }
}

/**
 * The auto-mirrored arrow flips direction in right-to-left layouts.
 */
@Composable
internal fun PlaylistBackIcon(strings: LanguageStore.Strings) =
    Icon(Icons.AutoMirrored.Filled.ArrowBack, strings.back, tint = Color.White)

@Composable
internal fun PlaylistMenuIcon(isEn: Boolean) =
    Icon(Icons.Filled.MoreVert, if (isEn) "Playlist menu" else "منوی پلی\u200cلیست", tint = Color.White)

@Composable
internal fun EditPlaylistItemText(isEn: Boolean) = Text(if (isEn) "Edit playlist" else "ویرایش پلی\u200cلیست")

@Composable
internal fun DeletePlaylistItemText(isEn: Boolean) = Text(if (isEn) "Delete playlist" else "حذف پلی\u200cلیست")
