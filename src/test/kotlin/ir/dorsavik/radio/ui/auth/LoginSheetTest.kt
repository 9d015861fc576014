/*
 * Drives LoginSheet through three flows: a wrong and then a right password, sign-up with a code
 * caught by TelegramCodes, and a password reset by code. setUp composes the sheet for each test.
 * tearDown signs out, so the process-wide AuthStore starts the next test signed out. done counts
 * how often the sheet reports success.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginSheetTest {
    @get:Rule
    val compose = createComposeRule()
    private val s = LanguageStore.strings
    /**
     * Incremented by the sheet's completion callback; each test waits for it to reach 1.
     */
    private var done = 0

    @Before
    fun setUp() = compose.setContent { LoginSheet { done++ } }

    @After
    fun tearDown() = runBlocking { AuthStore.logout() }

    @Test
    fun aWrongPasswordIsRefusedAndTheRightOneSignsIn() {
        val name = newAccount("secret1")
        compose.type(s.username, name)
        compose.type(s.password, "wrong")
        compose.press(s.login)
        // The refusal is matched as a literal Persian string, so this test relies on the app being
        // in Persian.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("نام کاربری یا رمز عبور اشتباه است")).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(AuthStore.isAuthed)

        compose.type(s.password, "secret1")
        compose.press(s.login)
        // The refused attempt left the count at 0, so reaching 1 means the second attempt signed
        // in.
        compose.waitUntil(5_000) { done == 1 }
        assertEquals(name, AuthStore.user.value?.username)
    }

    @Test
    fun signUpWithTheCodeTheBotSent() {
        val name = "user${System.nanoTime()}"
        // The sign-up label may appear on more than one node, so only its selectable node is
        // clicked.
        compose.onNode(hasText(s.signup) and isSelectable()).performClick()
        compose.type(s.username, name)
        compose.type(s.password, "secret1")
        compose.type(s.displayName, "Tester")
        // Cleared just before the request, so the code polled below is the one this sign-up
        // produced.
        TelegramCodes.codes.clear()
        compose.press(s.loginWithTelegram)
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(s.enterTelegramOtp)).fetchSemanticsNodes().isNotEmpty() }
        // poll without a timeout returns at once; it relies on the code having been logged by the
        // time the code field appears.
        compose.type(s.enterTelegramOtp, TelegramCodes.codes.poll()!!)
        compose.press(s.verifyAndLogin)
        compose.waitUntil(5_000) { done == 1 }
        assertEquals("Tester", AuthStore.user.value?.displayName)
    }

    @Test
    fun aPasswordResetByCodeSignsInWithTheNewPassword() {
        val name = newAccount("secret1")
        // This first click switches the sheet to the reset form; the later press hits the button
        // that carries the same label.
        compose.onNodeWithText(s.forgotPassword).performClick()
        compose.type(s.username, name)
        compose.press(s.forgotPassword)
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(s.enterTelegramOtp)).fetchSemanticsNodes().isNotEmpty() }
        // newAccount already took its own code off the queue, so the next one is the reset code.
        compose.type(s.enterTelegramOtp, TelegramCodes.codes.poll()!!)
        compose.type(s.password, "secret2")
        compose.press(s.verifyAndLogin)
        compose.waitUntil(5_000) { done == 1 }

        // Logging out and back in with the new password shows the reset changed the stored
        // password, not only the session the sheet opened.
        runBlocking { AuthStore.logout(); AuthStore.login(name, "secret2") }
        assertTrue(AuthStore.isAuthed)
    }
}
