/*
 * Renders the home screen's search results panel from state that the caller hoists: a header with
 * a spinner while either search runs, a highlighted first artist with a horizontal strip of the
 * remaining artists, a counted list of track rows and a no-results line. The composable only reads
 * its three MutableState holders and never writes them, so whoever runs the searches must update
 * the query, busy flags and error for the panel to change. Artist taps send only the artist id to
 * onOpenArtist. Track taps give playTrackFromSearch the whole list, the tapped station, its index
 * and onOpenPlayer.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.SubcomposeAsyncImage

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.ArtistItem
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary


/**
 * Each section is shown only when its data exists, so an empty query with empty lists and idle
 * flags draws nothing but the header row.
 */
@Composable
@Suppress("unused")
internal fun HomeScreenSearchContent(
    dynamic: DynamicColors,
    headerSearch: MutableState<String>,
    artists: List<ArtistItem>,
    artistBusy: MutableState<Boolean>,
    tracks: List<Station>,
    scBusy: MutableState<Boolean>,
    scError: MutableState<String?>,
    onOpenPlayer: () -> Unit,
    onOpenArtist: (String) -> Unit,
) {
    // The top card and every strip item use this one local helper, so both forward only the
    // artist's id.
    fun onArtistClick(item: ArtistItem) {
        onOpenArtist(item.id)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(28.dp)
                    .background(dynamic.accent.copy(alpha = 0.16f), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = dynamic.accentGlow
                )
            }
            Spacer(Modifier.width(8.dp))
            // The title is chosen by LanguageStore.isEnglish on each composition, while the other
            // section labels come from LanguageStore.strings.
            Text(
                text = if (LanguageStore.isEnglish) "Search Results" else "نتایج جستجو",
                color = TextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // A weighted spacer takes the free width of the row, which pushes the spinner to the
            // far edge after the title.
            Spacer(Modifier.weight(1f))
            // The spinner shows while either search is busy, and reading both values here makes
            // the row recompose when either flag changes.
            if (scBusy.value || artistBusy.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = dynamic.accent,
                    strokeWidth = 2.dp
                )
            }
        }

        // 1. Top Artist Match
        if (artists.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            // The first artist counts as the best match, so callers must order the list with the
            // artist to highlight at index 0.
            val topArtist = artists.first()
            Text(
                text = LanguageStore.strings.searchTopResult,
                color = TextSecondary,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 6.dp)
            )
            // The click lambda captures topArtist, so the card opens exactly the artist it shows.
            TopArtistResultCard(artist = topArtist, onClick = { onArtistClick(topArtist) })

            // Other Artists
            if (artists.size > 1) {
                // The strip appears only with two or more artists, because the first already has
                // its own card; with exactly one artist nothing follows the card.
                Spacer(Modifier.height(12.dp))
                Text(
                    text = LanguageStore.strings.searchArtistsHeader,
                    color = TextTertiary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Five artists give four items here, indexed 0 to 3, which is the index range
                    // the items block below reads.
                    val others = artists.drop(1)
                    // Keys are artist ids, so the ids must be unique among the remaining artists,
                    // because LazyRow rejects duplicate keys.
                    items(others.size, key = { others[it].id }) { artistIndex ->
                        val item = others[artistIndex]
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.width(76.dp).clickable { onArtistClick(item) }
                        ) {
                            // While Coil fetches the avatar, the loading slot shows a small
                            // spinner, and if the request fails the error slot shows a faint
                            // person icon; Crop fills the 54dp circle.
                            SubcomposeAsyncImage(
                                ir.dorsavik.radio.data.ApiClient.absolute(item.avatar),
                                item.name,
                                modifier = Modifier
                                    .size(54.dp)
                                    .clip(CircleShape)
                                    .background(ir.dorsavik.radio.ui.theme.InputBg),
                                loading = {
                                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                        CircularProgressIndicator(Modifier.size(14.dp), color = dynamic.accentGlow, strokeWidth = 1.5.dp)
                                    }
                                },
                                error = {
                                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                        Icon(Icons.Filled.Person, null, Modifier.size(24.dp), tint = TextSecondary.copy(alpha = 0.4f))
                                    }
                                },
                                contentScale = androidx.compose.ui.layout.ContentScale.Crop
                            )
                            Spacer(Modifier.height(4.dp))
                            // A single line with an ellipsis keeps long names inside the fixed
                            // 76dp column, so the strip items stay the same width.
                            Text(
                                text = item.name,
                                color = TextPrimary,
                                fontSize = 10.5.sp,
                                maxLines = 1,
                                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                                textAlign = androidx.compose.ui.text.style.TextAlign.Center
                            )
                        }
                    }
                }
            }
        }

        // 2. Tracks Section
        if (tracks.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(20.dp)
                        .background(dynamic.accentGlow.copy(alpha = 0.16f), RoundedCornerShape(6.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.LibraryMusic, null, Modifier.size(12.dp), tint = dynamic.accentGlow)
                }
                Spacer(Modifier.width(6.dp))
                Text(
                    text = if (LanguageStore.isEnglish) "Tracks & Songs" else "قطعات و آهنگ‌ها",
                    color = TextSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(6.dp))
                // The count is the total number of tracks, so twelve results read "• 12".
                Text(text = "• ${tracks.size}", color = TextTertiary, fontSize = 11.sp)
            }
            Spacer(Modifier.height(8.dp))
            // Every track row is composed at once inside the Column rather than lazily, and i is
            // the station's position in tracks, passed so playback can start at the tapped item.
            tracks.forEachIndexed { i, t ->
                SmallStationRow(
                    station = t
                ) {
                    playTrackFromSearch(tracks, onOpenPlayer, t, i)
                }
            }
        }

        // 3. No-results / error message
        if (headerSearch.value.trim().length >= 2 && !scBusy.value && !artistBusy.value && artists.isEmpty() && tracks.isEmpty()) {
            // The message needs a trimmed query of at least two characters, both searches finished
            // and both lists empty, so " a " (trimmed length 1) shows nothing while "ab" with no
            // hits does.
            Spacer(Modifier.height(10.dp))
            // A non-null scError replaces the default text, and otherwise the trimmed query is
            // quoted inside a message in the language LanguageStore.isEnglish selects.
            Text(
                text = scError.value ?: if (LanguageStore.isEnglish) "No results found for \"${headerSearch.value.trim()}\"" else "نتیجه‌ای برای «${headerSearch.value.trim()}» یافت نشد.",
                color = TextTertiary,
                fontSize = 12.5.sp
            )
        }
    }
}
