/*
 * Shared helpers for the auth and library tests. A queue catches one-time codes written to the
 * telegram-bot logger. newAccount signs up through AuthStore with such a code. Two rule extensions
 * find a text field or a button by its label. newAccount clears the queue before asking for a
 * code, so a code left from an earlier test is not used.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import ir.dorsavik.radio.data.AuthStore
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking

/** The one-time codes the backend stand-in's Telegram bot logs. */
object TelegramCodes {
    /**
     * The log handler fills this and tests drain it with poll; a blocking queue lets a test wait
     * for a code with a timeout.
     */
    val codes = LinkedBlockingQueue<String>()

    /**
     * Runs once, on first use of the object, so codes logged before anything touches TelegramCodes
     * are not captured.
     */
    init {
        Logger.getLogger("telegram-bot").addHandler(object : Handler() {
            // Keeps the last space-separated word of the message as the code; a message with no
            // space is kept whole.
            override fun publish(record: LogRecord) { codes += record.message.substringAfterLast(' ') }
            override fun flush() = Unit
            override fun close() = Unit
        })
    }
}

/** A new account made by sign-up with its code, signed out again; returns its username. */
fun newAccount(password: String): String = runBlocking {
    // nanoTime makes clashing names between tests in one process unlikely.
    val name = "user${System.nanoTime()}"
    TelegramCodes.codes.clear()
    val session = AuthStore.telegramInitSignup(name, password, null).sessionId!!
    // Waits up to 5 seconds for the code; if none arrives, !! throws a null pointer exception and
    // the test fails.
    AuthStore.telegramVerifySignup(session, TelegramCodes.codes.poll(5, TimeUnit.SECONDS)!!)
    AuthStore.logout()
    name
}

/**
 * Requires both the label and a set-text action, so a button with the same label is not picked.
 */
fun ComposeTestRule.type(label: String, text: String) =
    onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

fun ComposeTestRule.press(label: String) =
    onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
