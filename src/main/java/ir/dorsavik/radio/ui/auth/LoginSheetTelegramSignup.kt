/*
 * Starts a Telegram sign-up with the entered username, password and display name. On success it
 * stores the returned session id, bot link and expiry, and shows the server's message or a default
 * notice. On failure the error is shown instead.
 */
package ir.dorsavik.radio.ui.auth

import android.content.Context
import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore

internal suspend fun loginSheetTelegramSignup(
  username: MutableState<String>,
  password: MutableState<String>,
  displayName: MutableState<String>,
  signupSession: MutableState<String?>,
  signupBotLink: MutableState<String?>,
  signupExpires: MutableState<Int>,
  info: MutableState<String?>,
  context: Context,
  error: MutableState<String?>,
  busy: MutableState<Boolean>,
) {
    runCatching {
        AuthStore.telegramInitSignup(
            username.value,
            password.value,
            displayName.value,
        )
    }.onSuccess { r ->
        signupSession.value = r.sessionId
        signupBotLink.value = r.botLink
        // Fall back to 300 when the server omits the expiry.
        signupExpires.value = r.expiresIn ?: 300
        info.value = r.message ?: "کد به تلگرام ارسال شد"
        // Telegram opens only when a session id came back. Without one, the fields are still set
        // but nothing is launched.
        r.sessionId?.let { openTelegram(it, context) }
    }.onFailure { e ->
        error.value = ApiClient.errorMessage(e)
    }
    // Reached after success or failure alike, so the sheet never stays busy.
    busy.value = false
}
