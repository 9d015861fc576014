/*
 * Builds the library tab as one lazy list whose rows follow the sign-in state: a signed-in user
 * gets the liked-songs row and one row per playlist, and a signed-out user gets a login button in
 * their place. The header, the downloads card and the three shared sections follow in that order
 * for both states. Account, playlists and downloads are read from AuthStore and OfflineStore
 * flows. The favourites are reloaded through AuthStore.refreshLibrary, because they are not
 * observed.
 */
package ir.dorsavik.radio.ui.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary

/**
 * The library: the signed-in user's favourites and playlists (or the way to login), the
 * downloaded songs, the Spotify import, the SoundCloud search and the language picker.
 */
@Composable
fun LibraryScreen(
    onPlaylistClick: (PlaylistSummary) -> Unit,
    onStationClick: (Station) -> Unit,
    onLoginClick: () -> Unit,
    contentPadding: PaddingValues,
) {
    // The language is collected only so that `remember(lang)` below reads the strings again when
    // it changes.
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    val strings = remember(lang) { LanguageStore.strings }
    val isEn = LanguageStore.isEnglish
    // These stay as State objects, not delegated values, so the header item can be handed the
    // State itself.
    val user = AuthStore.user.collectAsStateWithLifecycle()
    val playlists = AuthStore.playlists.collectAsStateWithLifecycle()
    val offlineTracks = OfflineStore.tracks.collectAsStateWithLifecycle()
    // The favourites are no flow: the library is reloaded whenever the account changes.
    LaunchedEffect(user.value) { AuthStore.refreshLibrary() }

    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The header is built for both sign-in states and is given the account, the playlists and
        // the language flag.
        item { Box(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) { LibraryHeaderItem(strings, user, isEn, playlists) } }
        // Reading user.value here makes the whole list recompose when the account signs in or out,
        // which swaps the branch.
        if (user.value != null) {
            item {
                // The liked songs are opened as a station from AuthStore.favoritesStation, so this
                // row has no subtitle and no cover.
                LibraryRow(strings.likedSongs, null, null) { onStationClick(AuthStore.favoritesStation) }
            }
            // Keying by playlist id keeps each row's identity when the list is reordered;
            // LazyColumn throws if two playlists share an id. A missing track count is shown as 0,
            // for example "0 tracks".
            items(playlists.value, key = { it.id }) { playlist ->
                LibraryRow(playlist.title.orEmpty(), "${playlist.trackCount ?: 0} ${strings.tracksCount}", playlist.coverUrl) {
                    onPlaylistClick(playlist)
                }
            }
        } else {
            // Offered in place of the playlists when no user is signed in.
            item {
                Button(
                    onLoginClick,
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Accent),
                ) { Text(strings.login, fontWeight = FontWeight.Bold) }
            }
        }
        // The downloads item is shown in both sign-in states and gets the login callback for the
        // case where downloads need an account.
        item { OfflineTracksItem(onLoginClick, offlineTracks) }
        // These items pass prebuilt lambdas held by LibraryScreenComposables rather than new ones
        // written inline.
        item(content = LibraryScreenComposables.spotifyImportItem)
        item(content = LibraryScreenComposables.soundCloudSearchItem)
        item(content = LibraryScreenComposables.languagePickerItem)
    }
}

/** One playlist of the library: its cover, title and a line under it. */
@Composable
private fun LibraryRow(title: String, subtitle: String?, coverUrl: String?, onClick: () -> Unit) {
    // The click area is set before the padding, so a tap on the padding also opens the row.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cover URL may be null, as it is for the liked-songs row.
        ArtworkImage(coverUrl, Modifier.size(52.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // With no subtitle, the title is the row's only line.
            if (subtitle != null) Text(subtitle, color = TextSecondary, fontSize = 12.sp)
        }
    }
}
