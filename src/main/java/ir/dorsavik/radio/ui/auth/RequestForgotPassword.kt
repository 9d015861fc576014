/*
 * Requests a Telegram reset code for the entered identifier, storing the returned session, expiry
 * and message in state, or the error text on failure, then clears busy either way.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.runtime.MutableState

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore

internal suspend fun requestForgotPassword(
    forgotIdentifier: MutableState<String>,
    forgotSession: MutableState<String?>,
    forgotExpires: MutableState<Int>,
    info: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    runCatching { AuthStore.telegramForgotPassword(forgotIdentifier.value) }
        .onSuccess {
            forgotSession.value = it.sessionId
            // Falls back to 300 when the response gives no expiry.
            forgotExpires.value = it.expiresIn ?: 300
            info.value = it.message ?: "کد به تلگرام ارسال شد"
        }.onFailure {
            error.value = ApiClient.errorMessage(it)
        }
    busy.value = false
}
