/*
 * Builds the artist detail screen as one lazy list: header, actions, an optional latest release,
 * bio, loading and error rows, the first five tracks, albums, singles, then the remaining tracks.
 * The class holds Compose state handles and callbacks and passes them on to each item builder.
 * Reading the state values inside invoke makes the list rebuild when profile, loading, error or
 * playback state changes. Tracks are split at index five so that albums and singles sit between
 * the two track sections.
 */
package ir.dorsavik.radio.ui.artist

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.ArtistAlbum
import ir.dorsavik.radio.data.models.ArtistProfile
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.playlist.ErrorItem
import ir.dorsavik.radio.ui.theme.DynamicColors

/**
 * The state fields are kept as handles, not plain values, so each item reads the current value
 * when it composes.
 */
internal class ArtistDetailContent(
    private val onBack: () -> Unit,
    private val strings: LanguageStore.Strings,
    private val profileState: MutableState<ArtistProfile?>,
    private val context: Context,
    private val dynamic: DynamicColors,
    private val isLoadingState: MutableState<Boolean>,
    private val isEn: Boolean,
    private val artistIdOrName: String,
    private val onOpenPlayer: () -> Unit,
    private val errorState: MutableState<String?>,
    private val currentStationState: State<Station?>,
    private val isPlayingState: State<Boolean>,
    private val selectedAlbumState: MutableState<ArtistAlbum?>
) {
    @Composable
    operator fun invoke() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            // Leave extra room at the bottom while the mini player is visible
            contentPadding = PaddingValues(bottom = if (currentStationState.value != null) 160.dp else 100.dp)
        ) {
            // --- Header ---
            item {
                ArtistHeaderItem(onBack, strings, profileState, context)
            }

            // --- Actions ---
            item {
                ArtistActionsItem(
                    isEn, artistIdOrName, dynamic, profileState, strings, isLoadingState, onOpenPlayer
                )
            }

            // --- Latest Release ---
            profileState.value?.latestRelease?.let { release ->
                item {
                    // This row exists only once a profile with a latest release is loaded; the
                    // header, actions and bio rows are always added, even while the profile is
                    // still null.
                    LatestReleaseItem(strings, release, profileState, onOpenPlayer, selectedAlbumState)
                }
            }

            item {
                ArtistBioItem(strings, profileState, isEn)
            }

            // --- Loading/Error ---
            if (isLoadingState.value) {
                item { LoadingItem(dynamic) }
            }
            // The error row does not depend on the loading flag, so a loading row and an error row
            // can both appear at once.
            errorState.value?.let { error ->
                item { ErrorItem(error) }
            }

            // --- First five tracks ---
            val tracks = profileState.value?.tracks ?: emptyList()
            // When there are fewer than five tracks, all of them are shown here; an empty list
            // adds no rows.
            val firstFive = tracks.take(5)
            // When a track has no id, its index is used as the key instead, from 0 to 4 in this
            // section.
            items(
                firstFive.size,
                PopularTrackKey(firstFive) { index, t -> t.id ?: index },
                PopularTrackContentType(firstFive),
            ) {
                // The builder is created, then called with the item scope and the index that items
                // supplies.
                PopularTrackItem(
                    firstFive, profileState, currentStationState, isPlayingState, dynamic, onOpenPlayer, isEn
                )(this, it)
            }

            // --- Albums ---
            profileState.value?.albums?.takeIf { it.isNotEmpty() }?.let { albums ->
                ArtistAlbumsItem(albums, strings, selectedAlbumState)
            }

            // --- Singles ---
            profileState.value?.singles?.takeIf { it.isNotEmpty() }?.let { singles ->
                item {
                    SinglesItem(singles, onOpenPlayer, strings)
                }
            }

            // --- Remaining tracks ---
            if (tracks.size > 5) {
                // With exactly five tracks this section is skipped; with seven, rest holds the
                // last two.
                val rest = tracks.drop(5)
                // The fallback key adds 5 so that it matches the track's position in the full
                // list. For example, the seventh track is rest index 1 and gets key 6, which keeps
                // it apart from the first-five fallbacks 0 to 4.
                items(rest.size, indexedItemKey(rest) { index, t -> t.id ?: (index + 5) }, nullItemContentType(rest)) {
                    ArtistTrackItem(
                        rest, dynamic, profileState, onOpenPlayer, currentStationState, isPlayingState, isEn
                    )(this, it)
                }
            }
        }
    }
}
