package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.common.rememberAppHaptics
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.TextTertiary

/**
 * The artists of a track with several, each looked up by name; a tap hands on the matched
 * artist's id, or the name when none matched.
 */
@Composable
fun MultiArtistPickerSheet(
    artistNames: List<String>,
    trackTitle: String?,
    onSelectArtist: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val strings = LanguageStore.strings
    val isEn = LanguageStore.isEnglish
    val haptics = rememberAppHaptics()
    val candidates = remember(artistNames) {
        mutableStateListOf(*artistNames.map { ArtistCandidateUi(it) }.toTypedArray())
    }
    LaunchedEffect(artistNames) { launchArtistLookups(artistNames, candidates) }

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).navigationBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(strings.multiArtistTitle, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                trackTitle?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = TextTertiary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            IconButton(onClick = onDismiss) { CloseIcon(strings) }
        }
        Text(
            strings.multiArtistSubtitle, color = TextTertiary, fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
        )
        LazyColumn {
            items(candidates.size) {
                ArtistCandidateListItem(candidates, it, isEn, strings, haptics, onSelectArtist)
            }
        }
    }
}

/** One looked-up artist: avatar and name, with a spinner while searching. */
@Composable
internal fun ArtistCandidateRow(
    candidate: ArtistCandidateUi,
    isEn: Boolean,
    notRegisteredText: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ArtworkImage(candidate.item?.avatar, Modifier.size(48.dp), shape = CircleShape)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                candidate.item?.bestName ?: candidate.queryName, color = Color.White,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
            )
            when {
                candidate.isSearching -> Text(if (isEn) "Searching…" else "در حال جستجو…", color = TextTertiary, fontSize = 12.sp)
                candidate.notFound -> Text(notRegisteredText, color = TextTertiary, fontSize = 12.sp)
            }
        }
        if (candidate.isSearching) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = LocalDynamicColors.current.accent,
            )
        }
    }
}
