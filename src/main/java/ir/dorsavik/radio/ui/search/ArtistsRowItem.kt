/*
 * Shows an artists section of search results: a header and then a horizontally scrolling row with
 * a circular avatar and a name for each artist. Tapping an artist gives a light haptic and then
 * passes that artist's id to onOpenArtist. The class is a composable function object over
 * LazyItemScope, so it can be given wherever lazy-list item content is expected, and it builds its
 * whole row from its constructor fields.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.theme.DynamicColors

/**
 * The constructor fields are read on every recomposition of invoke, so a new artist list needs a
 * new instance.
 */
internal class ArtistsRowItem(
    private val dynamic: DynamicColors,
    private val allArtists: List<ArtistItem>,
    private val haptics: AppHaptics,
    private val onOpenArtist: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(
                LanguageStore.strings.searchArtistsHeader,
                color = dynamic.accentGlow,
                fontSize = 16.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 8.dp),
            )
            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each item is keyed by artist id, so its state follows that artist when the list
                // changes. LazyRow rejects duplicate keys, so two artists with the same id would
                // fail here.
                items(allArtists, key = { it.id }) { a ->
                    Column(
                        Modifier.width(76.dp)
                            .clickable {
                                // The haptic runs before the callback, so the feedback still comes
                                // if the callback moves to another screen.
                                haptics.lightClick()
                                onOpenArtist(a.id)
                            },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // BottomEnd places the verified badge over the bottom-right corner of the
                        // avatar.
                        Box(contentAlignment = Alignment.BottomEnd) {
                            ArtworkImage(a.avatar, Modifier.size(64.dp).clip(CircleShape), 32.dp)
                            // The == true test means that a null value, like false, shows no
                            // badge.
                            if (a.verified == true) Icon(
                                Icons.Filled.CheckCircle, null,
                                modifier = Modifier.size(18.dp).background(Color.Black, CircleShape),
                                tint = dynamic.accentGlow,
                            )
                        }
                        Spacer(Modifier.height(4.dp))
                        // One line with an ellipsis keeps every 76dp cell the same height. A long
                        // name is cut off with "…" and does not wrap.
                        Text(
                            a.bestName, color = Color.White,
                            fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}
