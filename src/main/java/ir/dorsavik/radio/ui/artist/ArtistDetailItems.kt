package ir.dorsavik.radio.ui.artist

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.ArtistAlbum
import ir.dorsavik.radio.data.models.ArtistProfile
import ir.dorsavik.radio.data.models.ArtistRelease
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary

/** The top bar, then the artist's avatar, name, verified badge and monthly listeners. */
@Composable
internal fun LazyItemScope.ArtistHeaderItem(
    onBack: () -> Unit,
    strings: LanguageStore.Strings,
    profileState: MutableState<ArtistProfile?>,
    context: Context,
) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        ArtistDetailTopBar(onBack, strings, profileState, context)(this@ArtistHeaderItem)
        val profile = profileState.value ?: return@Column
        ArtworkImage(profile.avatar, Modifier.size(132.dp), shape = CircleShape)
        Spacer(Modifier.height(12.dp))
        Text(profile.bestName, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        if (profile.verified == true) {
            Text(strings.verifiedArtist, color = LocalDynamicColors.current.accentGlow, fontSize = 12.sp)
        }
        profile.monthlyListeners?.let {
            Text("$it ${strings.monthlyListeners}", color = TextTertiary, fontSize = 12.sp)
        }
    }
}

/** Plays the artist's tracks from the first one, or from a random one for shuffle. */
@Composable
internal fun ArtistActionsItem(
    isEn: Boolean,
    artistIdOrName: String,
    dynamic: DynamicColors,
    profileState: MutableState<ArtistProfile?>,
    strings: LanguageStore.Strings,
    isLoadingState: MutableState<Boolean>,
    onOpenPlayer: () -> Unit,
) {
    val tracks = profileState.value?.tracks.orEmpty()
    // Nothing to play while loading or when the artist has no tracks.
    if (isLoadingState.value || tracks.isEmpty()) return
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(24.dp))
                .background(dynamic.accent)
                .clickable {
                    playArtistTrack(profileState.value, 0)
                    onOpenPlayer()
                }
                .padding(horizontal = 22.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White)
            Spacer(Modifier.width(6.dp))
            Text(strings.playTopTracks, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.1f))
                .clickable {
                    playArtistTrack(profileState.value, tracks.indices.random())
                    onOpenPlayer()
                },
            contentAlignment = Alignment.Center,
        ) {
            artistShuffleIcon()
        }
    }
}

/** The newest release: an album opens the album sheet, a song plays. */
@Composable
internal fun LatestReleaseItem(
    strings: LanguageStore.Strings,
    release: ArtistRelease,
    profileState: MutableState<ArtistProfile?>,
    onOpenPlayer: () -> Unit,
    selectedAlbumState: MutableState<ArtistAlbum?>,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        SectionTitle(strings.latestRelease)
        LatestReleaseCard(release) {
            val album = profileState.value?.albums?.firstOrNull { it.id == release.id }
            if (release.type.equals("album", ignoreCase = true) && album != null) {
                selectedAlbumState.value = album
            } else {
                RadioPlayer.select(release.toStation())
                onOpenPlayer()
            }
        }
    }
}

/** The artist's genre, followers and track count, above the popular tracks. */
@Composable
internal fun ArtistBioItem(
    strings: LanguageStore.Strings,
    profileState: MutableState<ArtistProfile?>,
    isEn: Boolean,
) {
    val profile = profileState.value ?: return
    val facts = listOfNotNull(
        profile.genre?.takeIf { it.isNotBlank() },
        profile.followers?.let { if (isEn) "$it followers" else "$it دنبال‌کننده" },
        profile.tracks?.size?.takeIf { it > 0 }?.let { "$it ${strings.tracksCount}" },
    )
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        if (facts.isNotEmpty()) {
            Text(facts.joinToString(" • "), color = TextSecondary, fontSize = 12.5.sp)
            Spacer(Modifier.height(14.dp))
        }
        SectionTitle(strings.popularTracks)
    }
}

@Composable
internal fun LoadingItem(dynamic: DynamicColors) {
    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = dynamic.accent)
    }
}

/** Singles and EPs in a horizontal row; a card plays its single. */
@Composable
internal fun SinglesItem(
    singles: List<PlaylistTrack>,
    onOpenPlayer: () -> Unit,
    strings: LanguageStore.Strings,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 6.dp)) {
        Box(Modifier.padding(horizontal = 20.dp)) { SectionTitle(strings.singlesAndEps) }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            singleItems(singles, onOpenPlayer)
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        color = Color.White,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(vertical = 6.dp),
    )
}
