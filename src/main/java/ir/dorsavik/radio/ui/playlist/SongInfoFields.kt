/*
 * Edits a song's title and artist through two outlined text fields, each writing every keystroke
 * straight back into a MutableState the caller owns, so the caller reads the current text from
 * those same holders. Both fields share one colour set and one rounded shape, and their labels
 * switch language on the isEn flag.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.BorderColor
import ir.dorsavik.radio.ui.theme.TextPrimary

// Single-line title and artist input fields.
@Composable
internal fun SongInfoFields(
    title: MutableState<String>,
    artist: MutableState<String>,
    isEn: Boolean,
) {
    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Built once and passed to both fields so they look alike: the text stays TextPrimary
        // whether or not the field has focus, and the border changes from BorderColor to Accent on
        // focus.
        val fieldColors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            focusedBorderColor = Accent,
            unfocusedBorderColor = BorderColor,
        )
        val fieldShape = RoundedCornerShape(12.dp)
        // The raw text is stored untrimmed, so clearing the field leaves an empty string rather
        // than null.
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { TrackTitleLabel(isEn = isEn) },
            singleLine = true,
            shape = fieldShape,
            colors = fieldColors,
        )
        // Keeps the artist field 8dp below the title field.
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = artist.value,
            onValueChange = { artist.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { ArtistLabel(isEn = isEn) },
            singleLine = true,
            shape = fieldShape,
            colors = fieldColors,
        )
    }
}

/**
 * With isEn true this gives "Track title"; with false it gives the Persian text, and ArtistLabel
 * below follows the same rule.
 */
@Composable
internal fun TrackTitleLabel(isEn: Boolean) = Text(if (isEn) "Track title" else "نام آهنگ")

@Composable
internal fun ArtistLabel(isEn: Boolean) = Text(if (isEn) "Artist" else "خواننده")
