/*
 * Drives EqualizerManager through presets and manual changes, using restart to drop its
 * preferences and init it again. One test shows that a preset survives init. The other shows that
 * band and bass boost values are clamped and that manual edits switch the preset to custom.
 */
package ir.dorsavik.radio.player

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import ir.dorsavik.radio.forgetPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EqualizerManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Forgetting preferences before init gives each test a freshly initialised manager.
     */
    private fun restart() {
        forgetPreferences(EqualizerManager)
        EqualizerManager.init(context)
    }

    @Test
    fun presetIsKeptAcrossARestart() {
        restart()
        EqualizerManager.setPreset("rock")

        forgetPreferences(EqualizerManager)
        // Without preferences this change is not saved, so the restart brings rock back.
        EqualizerManager.setPreset("flat")
        EqualizerManager.init(context)

        assertEquals("rock", EqualizerManager.currentPreset.value)
        // The rock preset sets five bands to 5, 2, -1, 3, 5, together with its own bass boost and
        // virtualizer strengths.
        assertEquals(listOf(5, 2, -1, 3, 5), EqualizerManager.bands.value.map { it.level })
        assertEquals(400, EqualizerManager.bassBoostStrength.value)
        assertEquals(200, EqualizerManager.virtualizerStrength.value)
    }

    @Test
    fun manualChangesAreClampedAndMarkedCustom() {
        restart()
        EqualizerManager.setPreset("pop")
        // 40 is clamped to 12 for band 0, and 1500 is clamped to 1000 for bass boost.
        EqualizerManager.setBandLevel(0, 40)
        EqualizerManager.setBassBoost(1500)
        // There is no band 9 among the five, so this call changes no level.
        EqualizerManager.setBandLevel(9, 3)

        assertEquals("custom", EqualizerManager.currentPreset.value)
        assertEquals(listOf(12, 2, 4, 3, 0), EqualizerManager.bands.value.map { it.level })
        assertEquals(1000, EqualizerManager.bassBoostStrength.value)
    }
}
