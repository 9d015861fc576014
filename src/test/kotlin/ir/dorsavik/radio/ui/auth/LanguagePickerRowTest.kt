/*
 * Shows LanguagePickerRow in Persian, with a layout direction that follows
 * LanguageStore.currentLang, then switches to English. It checks both the strings and the side on
 * which the row's label sits. Positions are compared by the left edges of the label and of the
 * English option.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.dorsavik.radio.data.LanguageStore
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguagePickerRowTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun tearDown() = LanguageStore.setLanguage(LanguageStore.LANG_FA)

    /** The label's left edge less the English option's: positive when the row runs right to left. */
    private fun labelAfterOption(label: String) =
        compose.onNodeWithText(label).getBoundsInRoot().left - compose.onNodeWithText("English").getBoundsInRoot().left

    @Test
    fun englishTurnsTheStringsAndTheLayoutDirection() {
        LanguageStore.setLanguage(LanguageStore.LANG_FA)
        // As the app's root (MainActivityContent.themedRoot) provides the language's direction.
        compose.setContent {
            // Collecting the flow recomposes with the new direction as soon as the language
            // changes.
            val lang by LanguageStore.currentLang.collectAsState()
            val layoutDirection = if (lang == "en") LayoutDirection.Ltr else LayoutDirection.Rtl
            CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) { LanguagePickerRow() }
        }
        // In right-to-left layout the label lies to the right of the English option, so the
        // difference is positive.
        assertTrue(labelAfterOption("زبان برنامه").value > 0)

        compose.onNodeWithText("English").performClick()
        // After the switch the other option reads Persian, which shows the strings changed along
        // with the direction.
        compose.onNodeWithText("Persian").assertExists()
        assertTrue(labelAfterOption("Language").value < 0)
    }
}
