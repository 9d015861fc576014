/*
 * Checks the entered OTP against the given sign-up session, calling onDone on success or putting a
 * readable message in error, then clears busy.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore

internal suspend fun loginSheetVerifySignup(
  sessionId: String,
  otp: MutableState<String>,
  onDone: () -> Unit,
  error: MutableState<String?>,
  busy: MutableState<Boolean>,
) {
    runCatching {
        AuthStore.telegramVerifySignup(sessionId, otp.value)
    }
        .onSuccess { onDone() }
        .onFailure { e ->
            error.value = ApiClient.errorMessage(e)
        }
    busy.value = false
}
