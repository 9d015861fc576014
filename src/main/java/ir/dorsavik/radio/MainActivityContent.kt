/*
 * Holds the composable lambdas that `MainActivity` hands to `setContent`, plus the lyrics sheet
 * body. `themedRoot` collects the current station and language, builds an artwork-driven theme and
 * a layout direction from them, and renders `root`, which is `RadioRoot`, inside both.
 */
package ir.dorsavik.radio

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.lyrics.LyricsSheet
import ir.dorsavik.radio.ui.theme.DynamicArtworkThemeProvider
import ir.dorsavik.radio.ui.theme.DorsavikRadioTheme

object MainActivityContent {
    @JvmStatic
    val root: @Composable () -> Unit = {
        RadioRoot()
    }
    
    @JvmStatic
    val themedRoot: @Composable () -> Unit = {
        val currentStation by RadioPlayer.currentStation.collectAsStateWithLifecycle()
        val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
        val layoutDirection = if (lang == "en") LayoutDirection.Ltr else LayoutDirection.Rtl
        DynamicArtworkThemeProvider(currentStation?.currentTrackArtwork) {
            DorsavikRadioTheme {
                CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
                    root()
                }
            }
        }
    }
    
    @JvmStatic
    val lyricsSheet: @Composable ColumnScope.() -> Unit = {
        LyricsSheet()
    }
}
