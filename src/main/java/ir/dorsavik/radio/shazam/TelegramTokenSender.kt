/*
 * Asks the server for a Telegram bot link for a recognised track and opens it if one comes back.
 * The request runs on the IO dispatcher inside runCatching, so any failure becomes a failed Result
 * instead of an exception. The shared busy flag is then cleared on the caller's dispatcher.
 */
package ir.dorsavik.radio.shazam

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.ShazamTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.data.models.TelegramTokenBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendTelegramToken(
    track: ShazamTrack,
    station: Station,
    telegramBusy: MutableState<Boolean>,
    context: Context,
    onDismiss: () -> Unit
) {
    val result = withContext(Dispatchers.IO) {
        runCatching {
            // The track id is "shz-" plus the title's hashCode, so two tracks with equal titles
            // get the same id. The stream and artwork URLs come from the station and are made
            // absolute by ApiClient.
            ApiClient.api.telegramToken(
                TelegramTokenBody(
                    trackType   = "spotify",
                    trackId     = "shz-${track.title.hashCode()}",
                    title       = track.title,
                    artist      = track.artist,
                    streamUrl   = ApiClient.absolute(station.streamUrl),
                    artworkUrl  = ApiClient.absolute(station.artworkUrl),
                    seconds     = 0
                )
            )
        }
    }
    // The flag is cleared whether the request succeeded or failed, so the button comes back even
    // when no link is opened.
    telegramBusy.value = false
    // Only a non-blank botUrl is opened. NEW_TASK is added for the context passed in, and the
    // overlay is dismissed only after the launch; otherwise it stays open.
    result.getOrNull()?.data?.botUrl?.takeIf { it.isNotBlank() }?.let { url ->
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        onDismiss()
    }
}
