/*
 * Runs the sign-in sheet through three flows held in remembered state: login, a Telegram sign-up
 * that first needs a session and then checks a one-time code, and a password reset that asks for a
 * code and then a new password. Which fields show depends on the tab index and on whether a
 * sign-up or reset session is set. Each button hands the same state holders to a suspend action,
 * which runs in the sheet's coroutine scope. All actions share one busy flag, one info message and
 * one error message.
 */
package ir.dorsavik.radio.ui.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.theme.GreenDot
import ir.dorsavik.radio.ui.theme.LiveRed
import ir.dorsavik.radio.ui.theme.TextPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The sign-up bot; the one-time code is asked for with the session id as its start parameter. */
private const val TELEGRAM_BOT = "https://t.me/dorsavik_radio_bot"

/** Opens the sign-up bot in Telegram for the session, so the bot sends that session's code. */
internal fun openTelegram(sessionId: String, context: Context) {
    // The session id goes in the start query parameter. FLAG_ACTIVITY_NEW_TASK lets this start
    // from a context that is not an activity. If no app can open the link, startActivity throws
    // ActivityNotFoundException to the caller.
    context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("$TELEGRAM_BOT?start=$sessionId"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

/** Starts the Telegram sign-up: the sheet turns busy and its old messages go. */
internal fun startTelegramSignup(
    scope: CoroutineScope,
    username: MutableState<String>,
    password: MutableState<String>,
    displayName: MutableState<String>,
    signupSession: MutableState<String?>,
    signupBotLink: MutableState<String?>,
    signupExpires: MutableState<Int>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
    context: Context,
) {
    // These are set before the coroutine launches, so the button turns disabled as soon as the
    // sheet recomposes, before the request has run.
    busy.value = true; error.value = null; info.value = null
    // The coroutine belongs to the scope passed in. With the sheet's rememberCoroutineScope, it is
    // cancelled when the sheet leaves the composition.
    scope.launch {
        loginSheetTelegramSignup(username, password, displayName, signupSession, signupBotLink, signupExpires, info, context, error, busy)
    }
}

/**
 * Login with username and password, sign-up by a Telegram code, and a password reset by code.
 * Each success signs the user in and calls [onDone].
 */
@Composable
fun LoginSheet(onDone: () -> Unit) {
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    val s = remember(lang) { LanguageStore.strings }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Only the value 1 is tested below. Any other tab index shows the login or reset flow.
    val tab = remember { mutableIntStateOf(0) }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val displayName = remember { mutableStateOf("") }
    val otp = remember { mutableStateOf("") }
    // Stays null until sign-up has a session. Once it is set, tab 1 switches from the account
    // fields to code entry.
    val signupSession = remember { mutableStateOf<String?>(null) }
    val signupBotLink = remember { mutableStateOf<String?>(null) }
    val signupExpires = remember { mutableStateOf(0) }
    // These two drive reset on the other tab. forgot shows the request form, and a non-null
    // forgotSession then shows the code and new-password fields.
    val forgot = remember { mutableStateOf(false) }
    val forgotSession = remember { mutableStateOf<String?>(null) }
    val forgotExpires = remember { mutableStateOf(0) }
    val info = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Remembered with no keys. The holders it gets are remembered too, so one click object lasts
    // for the sheet's life and keeps the scope and context of the first composition.
    val signup = remember {
        TelegramSignupClick(scope, username, password, displayName, signupSession, signupBotLink, signupExpires, info, error, busy, context)
    }
    // Every action starts busy and without the previous message.
    val run: (suspend () -> Unit) -> Unit = { action ->
        busy.value = true; error.value = null; info.value = null
        scope.launch { action() }
    }

    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        PrimaryTabRow(tab.intValue, containerColor = Color.Transparent, contentColor = TextPrimary) {
            LoginSheetTabs(tab, error, info)
        }
        when {
            // Order matters: the first two branches test tab 1. So the forgot branches only show
            // on the other tab, even if forgot was left true.
            tab.intValue == 1 && signupSession.value == null -> {
                AuthField(username, s.username)
                AuthField(password, s.password, secret = true)
                AuthField(displayName, s.displayName)
                AuthButton(s.loginWithTelegram, busy, signup)
            }
            tab.intValue == 1 -> {
                // This branch is reached only when signupSession is non-null, which is what the !!
                // relies on.
                TextButton({ openTelegram(signupSession.value!!, context) }) { Text(s.openTelegram) }
                // The sign-up and reset code fields share one otp holder, so a code typed in one
                // flow is still there in the other.
                AuthField(otp, s.enterTelegramOtp)
                AuthButton(s.verifyAndLogin, busy) {
                    run { loginSheetVerifySignup(signupSession.value!!, otp, onDone, error, busy) }
                }
            }
            !forgot.value -> {
                AuthField(username, s.username)
                AuthField(password, s.password, secret = true)
                // username and password are the same holders the sign-up form uses, so text typed
                // on one tab appears on the other.
                AuthButton(s.login, busy) { run { loginSheetLoginAction(username, password, onDone, error, busy) } }
                // Entering reset clears both messages. Back below does not clear them, and neither
                // one touches forgotSession.
                TextButton({ forgot.value = true; error.value = null; info.value = null }) { Text(s.forgotPassword) }
            }
            forgotSession.value == null -> {
                AuthField(username, s.username)
                AuthButton(s.forgotPassword, busy) {
                    // The form moves to code entry on the first composition after forgotSession
                    // becomes non-null.
                    run { requestForgotPassword(username, forgotSession, forgotExpires, info, error, busy) }
                }
                TextButton({ forgot.value = false }) { Text(s.back) }
            }
            else -> {
                AuthField(otp, s.enterTelegramOtp)
                // The new password uses the same holder as the login password field.
                AuthField(password, s.password, secret = true)
                AuthButton(s.verifyAndLogin, busy) {
                    run { resetPassword(forgotSession, otp, password, onDone, error, busy) }
                }
            }
        }
        // Both messages can show at once. run clears both before each action starts.
        info.value?.let { Text(it, color = GreenDot) }
        error.value?.let { Text(it, color = LiveRed) }
    }
}

@Composable
private fun AuthField(state: MutableState<String>, label: String, secret: Boolean = false) {
    // Every keystroke is written back into a holder remembered in LoginSheet, so the text survives
    // switching between branches.
    OutlinedTextField(
        state.value,
        { state.value = it },
        Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
    )
}

/** Disabled while an action runs, showing its progress in place of the label. */
@Composable
private fun AuthButton(label: String, busy: MutableState<Boolean>, onClick: () -> Unit) {
    // busy is shared, so while any action runs every AuthButton is disabled and shows a spinner.
    // The TextButtons stay enabled.
    Button(onClick, Modifier.fillMaxWidth(), enabled = !busy.value) {
        if (busy.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        else Text(label)
    }
}
