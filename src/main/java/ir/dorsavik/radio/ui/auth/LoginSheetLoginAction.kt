/*
 * Logs in with the entered username and password, calling onDone on success or putting a readable
 * message in error on failure.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore

internal suspend fun loginSheetLoginAction(
  username: MutableState<String>,
  password: MutableState<String>,
  onDone: () -> Unit,
  error: MutableState<String?>,
  busy: MutableState<Boolean>,
) {
    runCatching {
        AuthStore.login(username.value, password.value)
    }.onSuccess { onDone() }
        .onFailure { e ->
            error.value = ApiClient.errorMessage(e)
        }
    // runCatching catches the failure, so busy is cleared after either outcome.
    busy.value = false
}
