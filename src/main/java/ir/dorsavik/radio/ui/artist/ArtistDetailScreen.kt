/*
 * Shows an artist's detail page and the cards it is built from. ArtistDetailScreen starts from
 * ArtistStore's cached profile, then either refreshes it quietly or loads it through
 * ArtistStore.findOrSearchArtist, and passes the state holders to ArtistDetailContent for drawing.
 * Loading, error and selected-album state are owned by ArtistDetailScreen. A non-null
 * selectedAlbum opens AlbumDetailBottomSheet over the page, and dismissing the sheet clears the
 * selection. LatestReleaseCard, AlbumCard and SingleCard each take one click callback and build
 * their subtitles only from the optional fields that are present.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.data.ArtistStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.ArtistAlbum
import ir.dorsavik.radio.data.models.ArtistRelease
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.player.MiniPlayerBar
import ir.dorsavik.radio.ui.theme.AtmosphericMeshBackground
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.Background
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextTertiary

/**
 * Owns the profile, loading, error and album-selection state for one artist key. It draws the page
 * content, the album sheet and the mini player bar in one Box, where later children are drawn on
 * top of earlier ones.
 */
@Composable
fun ArtistDetailScreen(
    artistIdOrName: String,
    onBack: () -> Unit,
    onOpenPlayer: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val english = LanguageStore.isEnglish
    val s = LanguageStore.strings
    val colors = LocalDynamicColors.current

    // Keyed on artistIdOrName, so a new key re-reads the cache. A cache miss starts the profile as
    // null.
    val profileState = remember(artistIdOrName) {
        mutableStateOf(ArtistStore.getCachedProfile(artistIdOrName))
    }
    var profile by profileState
    // Only show loading spinner if we don't have a cached profile with tracks
    val isLoadingState = remember(artistIdOrName) {
        // This value is computed only when the key changes, not when profile changes later. After
        // that, only the effect below changes isLoading.
        mutableStateOf(profile == null || profile?.tracks.isNullOrEmpty())
    }
    var isLoading by isLoadingState
    val errorState = remember(artistIdOrName) {
        mutableStateOf<String?>(null)
    }
    var errorMessage by errorState

    // This state has no key, so an album selected for one artist stays selected if artistIdOrName
    // changes while this screen stays composed.
    val selectedAlbumState = remember { mutableStateOf<ArtistAlbum?>(null) }
    var selectedAlbum by selectedAlbumState

    // The State objects themselves are passed to the content, so the content reads their current
    // values itself. This screen reads only currentStation.
    val currentStationState = RadioPlayer.currentStation.collectAsStateWithLifecycle()
    val currentStation by currentStationState
    // isPlaying is never read in this function. It is only passed on to ArtistDetailContent.
    val isPlayingState = RadioPlayer.isPlaying.collectAsStateWithLifecycle()

    // Restarts whenever artistIdOrName changes and is cancelled when the screen leaves
    // composition. The branch is chosen from the profile value at the moment the effect launches.
    LaunchedEffect(artistIdOrName) {
        // Check local cache validation
        if (profile != null && !profile!!.tracks.isNullOrEmpty()) {
            // Cache hit: data shown instantly, refreshed silently in the background
            val refreshed = ArtistStore.findOrSearchArtist(artistIdOrName)
            // A refresh that returns null or has no tracks keeps the cached profile, so a cached
            // page never falls back to empty. isLoading is never set on this path and stays false.
            if (refreshed != null && !refreshed.tracks.isNullOrEmpty()) {
                profile = refreshed
            }
        } else {
            // The error is cleared before fetching so that a message from an earlier key is not
            // shown during the new load.
            isLoading = true
            errorMessage = null
            val found = ArtistStore.findOrSearchArtist(artistIdOrName)
            if (found != null) {
                profile = found
                // A found artist still replaces the profile when it has no tracks, but it also
                // gets a message. For example, a profile with an empty track list is stored and
                // shows "No tracks found for this artist".
                if (found.tracks.isNullOrEmpty()) {
                    // The language comes from english as captured when this composition ran, not
                    // when the fetch finishes.
                    errorMessage = if (english) "No tracks found for this artist" else "اثری برای این خواننده یافت نشد"
                }
            } else {
                errorMessage = if (english) "Artist profile not found" else "پروفایل خواننده یافت نشد"
            }
            // Reached on both the found and the not-found outcomes, so the spinner always ends
            // once findOrSearchArtist returns.
            isLoading = false
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        AtmosphericMeshBackground(modifier = Modifier.fillMaxSize()) {
            // ArtistDetailContent is called with the state holders, and the value it returns is
            // invoked right away by the trailing ().
            ArtistDetailContent(
                onBack = onBack,
                strings = s,
                profileState = profileState,
                context = context,
                dynamic = colors,
                isLoadingState = isLoadingState,
                isEn = english,
                artistIdOrName = artistIdOrName,
                onOpenPlayer = onOpenPlayer,
                errorState = errorState,
                currentStationState = currentStationState,
                isPlayingState = isPlayingState,
                selectedAlbumState = selectedAlbumState
            )()
        }

        // The sheet is composed only while selectedAlbum is non-null. Its onDismiss sets the
        // selection back to null, and that removes the sheet again.
        selectedAlbum?.let { album ->
            AlbumDetailBottomSheet(
                album = album,
                onDismiss = { selectedAlbum = null },
                onOpenPlayer = onOpenPlayer
            )
        }

        // Declared last in the Box, so it is drawn above the content. It is pinned to the bottom
        // edge, above the navigation bar inset.
        if (currentStation != null) {
            MiniPlayerBar(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 12.dp),
                onOpenPlayer = onOpenPlayer
            )
        }
    }
}

/**
 * Draws a single row for the newest release: artwork, a type tag, the title, a subtitle line and a
 * round play button. The whole row and the button both call onClick.
 */
@Composable
internal fun LatestReleaseCard(
    release: ArtistRelease,
    onClick: () -> Unit
) {
    val colors = LocalDynamicColors.current
    val english = LanguageStore.isEnglish

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White.copy(alpha = 0.05f))
            .border(
                width = 1.dp,
                color = Color.White.copy(alpha = 0.1f),
                shape = RoundedCornerShape(18.dp)
            )
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Artwork
        ArtworkImage(
            url = release.artworkUrl,
            modifier = Modifier
                .size(68.dp)
                .clip(RoundedCornerShape(12.dp))
        )
        Spacer(modifier = Modifier.width(14.dp))

        // Text side
        Column(modifier = Modifier.weight(1f)) {
            // Tag / Label indicating it is the newest album/song
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(colors.accent.copy(alpha = 0.2f))
                    .padding(horizontal = 7.dp, vertical = 2.dp)
            ) {
                Text(
                    text = if (release.type.equals("album", ignoreCase = true)) {
                        if (english) "Latest Album" else "آلبوم جدید"
                    } else {
                        if (english) "Latest Song" else "جدیدترین آهنگ"
                    },
                    color = colors.accentGlow,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.height(4.dp))

            // A null title falls back to the English word "Release", whatever the current language
            // is.
            Text(
                text = release.title ?: "Release",
                color = TextPrimary,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(2.dp))

            // Secondary details (year or release date, then artist)
            val builder = StringBuilder()
            // Year is preferred over releaseDate, and releaseDate is used only when year is null
            // or blank. With year "2021" and artist "Sara", the line reads "2021 • Sara". With
            // neither year nor date, it reads just "Sara".
            if (!release.year.isNullOrBlank()) {
                builder.append(release.year)
            } else if (!release.releaseDate.isNullOrBlank()) {
                builder.append(release.releaseDate)
            }
            if (!release.artist.isNullOrBlank()) {
                // The separator is added only when a year or date came first, so the line never
                // starts with " • ".
                if (builder.isNotEmpty()) builder.append(" • ")
                builder.append(release.artist)
            }
            Text(
                text = builder.toString(),
                color = TextTertiary,
                fontSize = 11.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Keeps a gap between the text column, which takes all the remaining width through
        // weight(1f), and the fixed 40dp button.
        Spacer(modifier = Modifier.width(8.dp))

        // Play button on the Row representing the new release
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(colors.accent)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // The extra 1dp start padding moves the play glyph slightly toward the end inside the
            // circle.
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = "Play",
                modifier = Modifier
                    .size(22.dp)
                    .padding(start = 1.dp),
                tint = Color.White
            )
        }
    }
}

/**
 * Draws a 132dp-wide album tile. The artwork square matches the column width, so the title and
 * subtitle are cut off with an ellipsis at the edge of the artwork.
 */
@Composable
internal fun AlbumCard(
    album: ArtistAlbum,
    onClick: () -> Unit
) {
    val s = LanguageStore.strings
    Column(
        modifier = Modifier
            .width(132.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
    ) {
        ArtworkImage(
            url = album.artworkUrl,
            modifier = Modifier
                .size(132.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(0.8.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(14.dp))
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = album.title,
            color = TextPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(2.dp))
        
        // A non-null album.trackCount wins even when it is 0; only a null count falls back to the
        // size of the tracks list. With no usable count, the result is 0.
        val trackCount = album.trackCount ?: album.tracks?.size ?: 0
        val sub = StringBuilder()
        // With year "2020" and 12 tracks the subtitle reads "2020 • 12 " followed by
        // s.tracksCount; the separator stands only between the two.
        if (!album.year.isNullOrBlank()) {
            sub.append(album.year)
        }
        // A count of 0 leaves out the track part entirely, so an album with no year and no count
        // shows an empty subtitle.
        if (trackCount > 0) {
            if (sub.isNotEmpty()) sub.append(" • ")
            sub.append("$trackCount ${s.tracksCount}")
        }
        
        Text(
            text = sub.toString(),
            color = TextTertiary,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Draws a 120dp-wide tile for one track, with the title and artist below the artwork.
 */
@Composable
internal fun SingleCard(
    track: PlaylistTrack,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(120.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
    ) {
        ArtworkImage(
            url = track.artworkUrl,
            modifier = Modifier
                .size(120.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(0.8.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(14.dp))
        )
        Spacer(modifier = Modifier.height(6.dp))
        // A null title or artist is shown as empty text instead of a fallback word.
        Text(
            text = track.title ?: "",
            color = TextPrimary,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = track.artist ?: "",
            color = TextTertiary,
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Shows one album in a modal sheet over the artist page. onDismiss is used both when the sheet is
 * dismissed and by the content inside it.
 */
@Composable
private fun AlbumDetailBottomSheet(
    album: ArtistAlbum,
    onDismiss: () -> Unit,
    onOpenPlayer: () -> Unit
) {
    val colors = LocalDynamicColors.current
    val english = LanguageStore.isEnglish
    val s = LanguageStore.strings
    // The sheet collects the player flows itself, so its content follows playback changes while
    // the sheet is open.
    val currentStation by RadioPlayer.currentStation.collectAsStateWithLifecycle()
    val isPlaying by RadioPlayer.isPlaying.collectAsStateWithLifecycle()

    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping
    // halfway. A null dragHandle removes the handle bar at the top.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Background,
        contentColor = Color.White,
        dragHandle = null
    ) {
        AtmosphericMeshBackground(modifier = Modifier.fillMaxWidth()) {
            // Receives the current language flag and strings so that the album content uses the
            // same language as the page under it.
            AlbumDetailBottomSheetContent(
                album = album,
                colors = colors,
                onOpenPlayer = onOpenPlayer,
                currentStation = currentStation,
                isPlaying = isPlaying,
                s = s,
                onDismiss = onDismiss,
                english = english
            )
        }
    }
}
