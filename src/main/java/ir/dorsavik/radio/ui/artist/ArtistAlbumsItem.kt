/*
 * Adds the artist screen's album section to a lazy list as a single item: a header row with the
 * albums label and count, then a horizontal row of album cards. The per-album key, content type
 * and card content come from helper factories that all receive the same album list, and the row
 * indexes into that list. The selected-album state belongs to the caller and is only passed
 * through to each card's content.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.ArtistAlbum
import ir.dorsavik.radio.ui.theme.TextTertiary

/** آلبوم‌ها — نوار افقی. */
internal fun LazyListScope.ArtistAlbumsItem(
    albumList: List<ArtistAlbum>,
    strings: LanguageStore.Strings,
    selectedAlbum: MutableState<ArtistAlbum?>,
) {
    item {
        // The header and the album row form one outer item, so the outer list scrolls them as one
        // block.
        Column(modifier = Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 6.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    strings.albums,
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The count reuses the same label after the number, for example three albums give
                // "3 " followed by the label; an empty list still shows "0" and an empty row.
                Text(
                    "${albumList.size} ${strings.albums}",
                    color = TextTertiary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            Spacer(Modifier.height(8.dp))
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Items are addressed by index from 0 to size minus 1, and each key is built from
                // the album's id, so ids should be unique within the list.
                items(albumList.size, AlbumItemKey({ it.id }, albumList), AlbumItemContentType(NullContentType(), albumList)) {
                    // The factory's result is called with the item scope and the index, so every
                    // card reads the same album list and shares the selected-album state.
                    AlbumItemContent(albumList, selectedAlbum)(this, it)
                }
            }
        }
    }
}
