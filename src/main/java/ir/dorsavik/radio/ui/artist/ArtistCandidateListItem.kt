/*
 * Renders one entry of a lazy list of artist candidates by taking the candidate at the given index
 * and building a click handler that fires a medium haptic and then reports the selected artist.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.common.AppHaptics

@Composable
internal fun LazyItemScope.ArtistCandidateListItem(
    items: List<ArtistCandidateUi>,
    index: Int,
    isEn: Boolean,
    strings: LanguageStore.Strings,
    haptics: AppHaptics,
    onSelectArtist: (String) -> Unit,
) {
    val candidate = items[index]
    val notRegisteredText = strings.profileNotRegistered
    val onClick = remember(haptics, onSelectArtist, candidate) {
        {
            haptics.mediumClick()
            // Sends the matched artist's id once a lookup has found one, otherwise the raw query
            // name.
            onSelectArtist(candidate.item?.id ?: candidate.queryName)
        }
    }
    ArtistCandidateRow(
        candidate = candidate,
        isEn = isEn,
        notRegisteredText = notRegisteredText,
        onClick = onClick,
    )
}
