package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.theme.InputBg
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary

/**
 * The greeting and station count beside the search, Shazam, library and account buttons; the
 * search field shows below them while the search is open, and its search key submits.
 */
@Composable
internal fun SpotifyGreetingHeader(
    stationCount: Int,
    searchQuery: String,
    searchExpanded: Boolean,
    onSearchQueryChange: (String) -> Unit,
    onSearchSubmit: () -> Unit,
    onSearchToggle: () -> Unit,
    onShazamClick: () -> Unit,
    onLibraryClick: () -> Unit,
    onAccountClick: () -> Unit,
) {
    val strings = LanguageStore.strings
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(LanguageStore.greeting(), color = TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text("$stationCount ${strings.stationsOnline}", color = TextSecondary, fontSize = 12.sp)
        }
        HeaderButton(if (searchExpanded) Icons.Filled.Close else Icons.Filled.Search, if (searchExpanded) strings.close else strings.navSearch, onSearchToggle)
        HeaderButton(Icons.Filled.GraphicEq, strings.shazam, onShazamClick)
        HeaderButton(Icons.Filled.LibraryMusic, strings.myLibrary, onLibraryClick)
        HeaderButton(Icons.Filled.Person, strings.account, onAccountClick)
    }
    if (searchExpanded) {
        TextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            placeholder = { Text(strings.searchPlaceholder, color = TextTertiary, fontSize = 13.sp) },
            leadingIcon = HomeScreenComposables.searchIcon,
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearchSubmit() }),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = InputBg,
                unfocusedContainerColor = InputBg,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                focusedTextColor = TextPrimary,
                unfocusedTextColor = TextPrimary,
            ),
        )
    }
}

@Composable
private fun HeaderButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(icon, contentDescription = label, tint = TextPrimary)
    }
}
