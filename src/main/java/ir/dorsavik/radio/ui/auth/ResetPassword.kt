/*
 * Sends the reset code and new password to AuthStore, then calls onDone or shows the error text,
 * and clears busy either way.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.runtime.MutableState

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore

internal suspend fun resetPassword(
    forgotSession: MutableState<String?>,
    otp: MutableState<String>,
    newPassword: MutableState<String>,
    onDone: () -> Unit,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    runCatching {
        // forgotSession must already be set; a null throws inside runCatching and shows up as the
        // error.
        AuthStore.telegramResetPassword(forgotSession.value!!, otp.value, newPassword.value)
    }.onSuccess { onDone() }.onFailure { error.value = ApiClient.errorMessage(it) }
    busy.value = false
}
