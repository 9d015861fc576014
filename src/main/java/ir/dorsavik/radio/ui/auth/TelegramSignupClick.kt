/*
 * Wraps the start of a sign-up as a no-argument function object, so it can be passed wherever a
 * plain click callback is expected. The scope, states and context are fixed when the object is
 * built.
 */
package ir.dorsavik.radio.ui.auth

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Click handler that captures the sheet's state and hands it to the sign-up action.
internal class TelegramSignupClick(
  private val scope: CoroutineScope,
  private val username: MutableState<String>,
  private val password: MutableState<String>,
  private val displayName: MutableState<String>,
  private val signupSession: MutableState<String?>,
  private val signupBotLink: MutableState<String?>,
  private val signupExpires: MutableState<Int>,
  private val info: MutableState<String?>,
  private val error: MutableState<String?>,
  private val busy: MutableState<Boolean>,
  private val context: Context,
) : () -> Unit {
  /**
   * Here error and busy come before context, unlike loginSheetTelegramSignup, which takes context
   * before them.
   */
  override fun invoke() {
    startTelegramSignup(scope, username, password, displayName, signupSession, signupBotLink, signupExpires, info, error, busy, context)
  }
}
