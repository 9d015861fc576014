/*
 * Checks that choosing the bass preset in EqualizerSheet sets EqualizerManager's preset id, band
 * levels and bass-boost strength.
 */
package ir.dorsavik.radio.ui.equalizer

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.player.EqualizerManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EqualizerSheetTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aPresetChosenInTheSheetIsTheOneTheManagerKeeps() {
        // EqualizerManager's state outlives a single test, so it is reset before composing.
        EqualizerManager.reset()
        compose.setContent { EqualizerSheet {} }

        compose.onNodeWithText(LanguageStore.strings.eqPresetBass).performClick()

        assertEquals("bass_boost", EqualizerManager.currentPreset.value)
        // Five bands are expected, with their levels compared in band order.
        assertEquals(listOf(6, 4, 0, 1, 2), EqualizerManager.bands.value.map { it.level })
        assertEquals(750, EqualizerManager.bassBoostStrength.value)
    }
}
