/*
 * Builds the sections of the search screen as composables that keep no state of their own. Every
 * value comes in as a parameter and every change goes out through a callback, so the caller owns
 * the query, the selected genre, the result list and the playback state. searchHeader edits or
 * clears the query and the genre, and genreCards chooses a genre. genreLoading and
 * searchResultsHeader fill the space between those sections and the results, and trackRow draws
 * one result, picked by index from the caller's list. In the header and on the genre cards, a tap
 * gives a light haptic click before its callback runs.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.BorderColor
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.InputBg
import ir.dorsavik.radio.ui.theme.TextHint

/**
 * Title and query field. While the online search runs the field shows its progress; otherwise the
 * clear button empties the query, or, with the query already empty, leaves the selected genre.
 */
@Composable
internal fun searchHeader(
    colors: DynamicColors,
    haptics: AppHaptics,
    query: String,
    onQueryChange: (String) -> Unit,
    selectedGenre: GenreCategory?,
    onGenreSelected: (GenreCategory?) -> Unit,
    isSearchingOnline: Boolean,
) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text(LanguageStore.strings.navSearch, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(12.dp))
        val fieldShape = RoundedCornerShape(14.dp)
        // The clip comes before the background, and the border uses the same shape, so both the
        // fill and the 1 dp outline follow the 14 dp corners. The padding comes last, so it insets
        // only the icon, the field and the trailing icon.
        Row(
            Modifier.fillMaxWidth().clip(fieldShape).background(InputBg).border(1.dp, BorderColor, fieldShape)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Search, contentDescription = null, tint = TextHint)
            Spacer(Modifier.width(8.dp))
            // The field is controlled. It shows exactly query and hands every edit to
            // onQueryChange, so a keystroke appears only once the caller passes the new text back.
            // weight(1f) gives it the width left over by the icons, which keeps the trailing icon
            // at the row's end.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                singleLine = true,
                textStyle = TextStyle(color = Color.White, fontSize = 15.sp),
                cursorBrush = SolidColor(colors.accentGlow),
                modifier = Modifier.weight(1f),
                decorationBox = { field ->
                    Box {
                        // The placeholder is drawn in the same Box as field() and only while query
                        // is empty, so it disappears with the first character typed.
                        if (query.isEmpty()) Text(LanguageStore.strings.searchPlaceholder, color = TextHint, fontSize = 15.sp, maxLines = 1)
                        field()
                    }
                },
            )
            // The trailing slot has three cases, checked in this order. While an online search
            // runs, the spinner shows even when there is text or a genre, so nothing can be
            // cleared then. Otherwise the close icon appears if there is a query or a genre to
            // clear. With an empty query and no genre, the slot stays empty.
            if (isSearchingOnline) {
                CircularProgressIndicator(Modifier.size(18.dp), color = colors.accentGlow, strokeWidth = 2.dp)
            } else if (query.isNotEmpty() || selectedGenre != null) {
                Icon(
                    Icons.Filled.Close, contentDescription = null, tint = TextHint,
                    modifier = Modifier.size(20.dp).clickable {
                        haptics.lightClick()
                        // One tap clears one level. With the text "pop" and a genre selected, the
                        // first tap sends "" and keeps the genre. The next tap sees an empty query
                        // and calls onGenreSelected(null).
                        if (query.isNotEmpty()) onQueryChange("") else onGenreSelected(null)
                    },
                )
            }
        }
    }
}

/** Spinner shown while the selected genre's playlists load. */
@Composable
internal fun genreLoading(colors: DynamicColors) {
    // The 24 dp padding keeps the spinner clear of the sections around it, centred in a full-width
    // box.
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = colors.accentGlow)
    }
}

/** Two-column grid of gradient genre cards; a tap selects the genre. */
@Composable
internal fun genreCards(
    genres: List<GenreCategory>,
    haptics: AppHaptics,
    onGenreSelected: (GenreCategory) -> Unit,
) {
    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // chunked(2) splits the list into rows of two, with a shorter last row when the count is
        // odd. Five genres give rows of 2, 2 and 1.
        genres.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each card has weight 1, so two cards share the row's width equally after the 12
                // dp gap. The clip comes before the gradient and the click, so both stay inside
                // the rounded corners.
                row.forEach { genre ->
                    Box(
                        Modifier.weight(1f).height(72.dp).clip(RoundedCornerShape(14.dp))
                            .background(Brush.linearGradient(genre.gradient))
                            .clickable {
                                haptics.lightClick()
                                onGenreSelected(genre)
                            }
                            .padding(12.dp),
                    ) {
                        Text(genre.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // A lone card keeps the width it has in a full row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/** Heading of the playlists that match the query. */
@Composable
internal fun searchResultsHeader(colors: DynamicColors) {
    // Uses the same 16 dp side padding as the header and the cards, so the heading lines up with
    // them.
    Text(
        LanguageStore.strings.playlists,
        color = colors.accentGlow,
        fontSize = 16.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}

/**
 * One song of the results. A tap plays it and opens the player; the song playing now is
 * highlighted, with a level icon while it sounds.
 */
@Composable
internal fun trackRow(
    tracks: List<Station>,
    index: Int,
    colors: DynamicColors,
    haptics: AppHaptics,
    onOpenPlayer: () -> Unit,
    currentStation: Station?,
    isPlaying: Boolean,
) {
    // index must lie inside tracks, or the lookup throws IndexOutOfBoundsException.
    val track = tracks[index]
    // A row counts as current when its currentTrackId equals that of the current station. The
    // match is by track id, not by station object.
    val isCurrent = currentStation?.currentTrackId == track.currentTrackId
    // The click handler is a StationPlayAction, which serves as the () -> Unit onClick and is
    // given the track and onOpenPlayer. clickable comes after clip, so the ripple stays inside the
    // rounded corners.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(12.dp))
            .background(if (isCurrent) colors.accent.copy(alpha = 0.2f) else Color.White.copy(alpha = 0.04f))
            .clickable(onClick = StationPlayAction(haptics, track, onOpenPlayer))
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ArtworkImage(track.currentTrackArtwork, Modifier.size(48.dp), 8.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                track.displayTrackTitle, color = if (isCurrent) colors.accentGlow else Color.White,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // When displayArtist is null, the artist line is left out and the title alone is
            // centred in the row.
            track.displayArtist?.let {
                Text(it, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The level icon needs both conditions. A current track that is paused keeps its highlight
        // and accent title but shows no icon.
        if (isCurrent && isPlaying) Icon(Icons.Filled.GraphicEq, contentDescription = null, tint = colors.accentGlow)
    }
}
