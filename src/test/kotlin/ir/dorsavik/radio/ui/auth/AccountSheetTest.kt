/*
 * Signs a fresh account in, shows AccountSheet, and checks that logging out closes the sheet,
 * clears AuthStore's session and brings a login entry into view.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountSheetTest {
    @get:Rule
    val compose = createComposeRule()
    private val s = LanguageStore.strings

    @Test
    fun logoutSignsOutAndClosesTheSheet() {
        val name = newAccount("secret1")
        // newAccount returns with the account signed out, so the test signs in itself before
        // composing.
        runBlocking { AuthStore.login(name, "secret1") }
        var dismissed = false
        compose.setContent { AccountSheet({ dismissed = true }, {}, {}) }
        compose.onNodeWithText("${s.loggedInAs} $name").assertExists()

        // press matches only nodes with the button role, so plain text carrying the same label is
        // skipped.
        compose.press(s.logout)
        compose.waitUntil(5_000) { dismissed }
        assertFalse(AuthStore.isAuthed)
        compose.onNodeWithText(s.login).assertExists()
    }
}
