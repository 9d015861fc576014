/*
 * Fetches a Telegram bot link for the station on the IO dispatcher, clears the busy flag, then
 * either opens the link in another app or stores a message in telegramError for the UI.
 */
package ir.dorsavik.radio.ui.player

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.Station

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestTelegramLink(
    station: Station,
    telegramBusy: MutableState<Boolean>,
    isEn: Boolean,
    context: Context,
    telegramError: MutableState<String?>,
) {
    val result = withContext(Dispatchers.IO) { fetchTelegramToken(station) }
    // Cleared before any branching so the busy indicator stops on success, on a missing link and
    // on failure alike.
    telegramBusy.value = false
    if (result.isSuccess) {
        val envelope = result.getOrThrow()
        val botUrl = envelope.data?.botUrl
        if (!botUrl.isNullOrBlank()) {
            // FLAG_ACTIVITY_NEW_TASK lets the view intent start even when context is not an
            // Activity.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(botUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } else {
            // A server-supplied message takes priority over the localized fallback, chosen by
            // isEn.
            telegramError.value = envelope.message ?: if (isEn) "Telegram link not received" else "لینک تلگرام دریافت نشد"
        }
    }
    // Failures caught by runCatching in fetchTelegramToken are turned into display text by
    // ApiClient.errorMessage.
    result.exceptionOrNull()?.let {
        telegramError.value = ApiClient.errorMessage(it)
    }
}
