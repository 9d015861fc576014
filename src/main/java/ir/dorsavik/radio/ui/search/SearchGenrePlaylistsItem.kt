/*
 * Draws the header above a chosen genre's playlists: a back button that clears the shared selected
 * genre, a bold title, and a status line beneath it. The status line reads a loading flag and a
 * playlist list from MutableState holders owned by the caller, so it switches between a fetching
 * notice and a count as those values change. All text is shown in English or Persian, chosen by
 * LanguageStore.isEnglish at composition.
 */
package ir.dorsavik.radio.ui.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.theme.DynamicColors

/**
 * Takes state holders rather than plain values so the back button can write selectedGenre and
 * recomposition follows isGenrePlaylistsLoading and apiGenrePlaylists.
 */
@Composable
internal fun SearchGenrePlaylistsItem(haptics: AppHaptics, selectedGenre: MutableState<GenreCategory?>, category: GenreCategory, dynamic: DynamicColors, isGenrePlaylistsLoading: MutableState<Boolean>, apiGenrePlaylists: MutableState<List<Station>>) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 0.dp), verticalAlignment = Alignment.CenterVertically) {
        // Setting selectedGenre to null is the only action here that leaves this view, and the
        // light haptic fires before it.
        IconButton(onClick = { haptics.lightClick(); selectedGenre.value = null }, modifier = Modifier.size(32.dp)) {
            GenreBackIcon()
        }
        Spacer(modifier = Modifier.width(8.dp))
        Column {
            // The title uses the category's English or Persian title field to match the language
            // chosen for the surrounding text.
            Text(text = if (LanguageStore.isEnglish) "Playlists: ${category.titleEn}" else "پلی‌لیست‌های ${category.titleFa}", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            // While loading, this line shows a fetching notice in the accent glow color. Otherwise
            // it shows the list size in white at 55% alpha, so 12 stations reads "12 playlists
            // available".
            Text(
                text = if (isGenrePlaylistsLoading.value) { if (LanguageStore.isEnglish) "Fetching from server..." else "در حال دریافت پلی‌لیست‌ها از سرور..." } else { if (LanguageStore.isEnglish) "${apiGenrePlaylists.value.size} playlists available" else "${apiGenrePlaylists.value.size} پلی‌لیست آماده پخش" },
                color = if (isGenrePlaylistsLoading.value) dynamic.accentGlow else Color.White.copy(alpha = 0.55f), fontSize = 12.sp
            )
        }
    }
}

/** The back arrow on the genre header's button. */
@Composable
private fun GenreBackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = LanguageStore.strings.back, tint = Color.White)
