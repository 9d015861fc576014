package ir.dorsavik.radio.ui.search

import androidx.compose.ui.graphics.Color
import ir.dorsavik.radio.data.LanguageStore

/**
 * One genre tile, carrying both a FA and an EN title plus the colors
 * of its gradient background.
 */
data class GenreCategory(
    val id: String,
    val titleFa: String,
    val titleEn: String,
    val gradient: List<Color>,
) {
    /** Title rendered for the currently-active UI language. */
    val title: String
        get() = if (LanguageStore.isEnglish) titleEn else titleFa
}
