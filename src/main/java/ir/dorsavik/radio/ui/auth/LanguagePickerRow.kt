/*
 * Draws a row with the language label and two chips. Tapping a chip calls
 * LanguageStore.setLanguage, and the currentLang flow then recomposes the row with the new chip
 * selected.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.theme.TextPrimary

/** The app's language, Persian or English; the strings and the layout direction follow it. */
@Composable
fun LanguagePickerRow() {
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    // This is read on every composition, without remember. Because lang is read below, a language
    // change recomposes the row, so the strings stay current.
    val s = LanguageStore.strings
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(s.language, Modifier.weight(1f), color = TextPrimary)
        // The arguments are selected, onClick and label in that order. A chip is selected only
        // when lang equals its constant.
        FilterChip(lang == LanguageStore.LANG_FA, { LanguageStore.setLanguage(LanguageStore.LANG_FA) }, { Text(s.persian) })
        FilterChip(lang == LanguageStore.LANG_EN, { LanguageStore.setLanguage(LanguageStore.LANG_EN) }, { Text(s.english) })
    }
}
