/*
 * Checks MultiArtistPickerSheet given two raw names, one of them all lowercase, for a work titled
 * Duet. Each name is looked up and shown under the name the lookup returns, and tapping a row
 * reports that artist's id through the pick callback.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.dorsavik.radio.data.LanguageStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiArtistPickerSheetTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun thePickerFindsBothNamesAndOpensTheChosenOne() {
        // Written by the sheet's pick callback; stays null if no row is tapped.
        var chosen: String? = null
        compose.setContent {
            MultiArtistPickerSheet(listOf("Sara Nikan", "arash dehghan"), "Duet", { chosen = it }, {})
        }
        // A found artist shows under its best name, here the Persian one, in place of the query.
        compose.waitUntil(10_000) {
            listOf("سارا نیکان", "آرش دهقان").all { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        }
        compose.onNodeWithText(LanguageStore.strings.profileNotRegistered).assertDoesNotExist()
        // Neither row is left searching once its lookup is done.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertDoesNotExist()
        compose.onNodeWithText("آرش دهقان").performClick()

        // The callback receives the id form, lowercase with a hyphen, not the name shown in the
        // row.
        assertEquals("arash-dehghan", chosen)
    }
}
