/*
 * Saves English through an initialised LanguageStore, then changes the language while the store
 * has no preferences, and runs init again to show that the saved choice wins.
 */
package ir.dorsavik.radio.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import androidx.compose.ui.unit.LayoutDirection
import ir.dorsavik.radio.forgetPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageStoreTest {
    @Test
    fun chosenLanguageIsBackAfterARestart() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        forgetPreferences(LanguageStore)
        LanguageStore.init(context)
        // Saved, since init has already attached the preferences.
        LanguageStore.setLanguage(LanguageStore.LANG_EN)

        forgetPreferences(LanguageStore)
        // Before init only memory changes, and init replaces it with the saved choice.
        LanguageStore.setLanguage(LanguageStore.LANG_FA)
        LanguageStore.init(context)

        // English means a left-to-right layout and English labels.
        assertTrue(LanguageStore.isEnglish)
        assertEquals(LayoutDirection.Ltr, LanguageStore.layoutDirection)
        assertEquals("Liked Songs", LanguageStore.strings.likedSongs)
        // "EN" is not taken as LANG_EN: the store ends on LANG_FA although it was English just
        // before.
        LanguageStore.setLanguage("EN")
        assertEquals(LanguageStore.LANG_FA, LanguageStore.currentLang.value)
    }
}
