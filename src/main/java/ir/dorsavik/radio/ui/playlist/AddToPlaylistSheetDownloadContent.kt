/*
 * Shows one station's current track in the add-to-playlist sheet, with artwork, title and artist,
 * and a badge that saves the track for offline play or removes the saved copy. The caller owns
 * three MutableState holders that are shared with the download coroutine. downloading disables
 * clicks and shows a spinner, while successMsg and error receive the outcome text. A tap on an
 * entry that is not yet saved sets downloading and then launches downloadStationTrack in the
 * caller's scope, which clears the flag in its finally block. A tap on a saved entry removes it at
 * once in the click handler.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.GreenDot
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextTertiary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * isDownloaded is only read here and never changed, so the badge switches between "Offline" and
 * the download label only when the caller recomposes with a new value.
 */
@Composable
internal fun AddToPlaylistSheetDownloadContent(
    entry: Station,
    isDownloaded: Boolean,
    isEn: Boolean,
    scope: CoroutineScope,
    downloading: MutableState<Boolean>,
    successMsg: MutableState<String?>,
    error: MutableState<String?>,
    colors: DynamicColors
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        ArtworkImage(
            url = entry.currentTrackArtwork,
            modifier = Modifier.size(52.dp),
            cornerRadius = 12.dp
        )
        Column(
            modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = entry.displayTrackTitle,
                color = TextPrimary,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            Spacer(Modifier.height(2.dp))
            // The artist is treated as empty when null, and a blank result falls back to the
            // station name, so an artist of "  " shows displayName.
            Text(
                text = (entry.displayArtist ?: "").ifBlank { entry.displayName },
                color = TextTertiary,
                fontSize = 12.sp,
                maxLines = 1
            )
        }

        // Radio streams cannot be saved offline
        val canDownload = !entry.source.equals("radio", ignoreCase = true) &&
            !entry.genre.equals("radiocraft", ignoreCase = true)
        // When this is false, no badge is drawn and the row holds only the artwork and text. Both
        // checks ignore case, so a source of "RADIO" also hides the badge.
        if (canDownload) {
            // The background and border tints depend only on isDownloaded. While a download runs,
            // the badge keeps the grey look, and the clickable is disabled so a second tap cannot
            // start a parallel download.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        if (isDownloaded) GreenDot.copy(alpha = 0.15f)
                        else Color.White.copy(alpha = 0.08f)
                    )
                    .border(
                        0.8.dp,
                        if (isDownloaded) GreenDot.copy(alpha = 0.4f)
                        else Color.White.copy(alpha = 0.12f),
                        RoundedCornerShape(12.dp)
                    )
                    .clickable(enabled = !downloading.value) {
                        // This branch reads the isDownloaded value captured at the last
                        // composition, so a tap made just after a finished download still starts a
                        // download until the caller passes true.
                        if (isDownloaded) {
                            // Must resolve the same key as OfflineStore.download saves under, or
                            // removal would miss the stored entry. An empty resolvedTrackId falls
                            // back to currentTrackId.
                            val sid = entry.currentTrack?.resolvedTrackId?.takeIf { it.isNotEmpty() }
                                ?: entry.currentTrackId
                            // Removal runs directly in the click handler and never touches
                            // downloading, so no spinner appears for it.
                            OfflineStore.remove(sid)
                            // Every user-facing string in this file picks English or Persian from
                            // isEn.
                            successMsg.value = if (isEn) "Removed from offline downloads" else "از دانلودهای آفلاین حذف شد"
                        } else {
                            // The flag is set before launch so the spinner and the disabled click
                            // take effect immediately, not only after the coroutine is dispatched.
                            downloading.value = true
                            scope.launch {
                                downloadStationTrack(entry, downloading, isEn, successMsg, error)
                            }
                        }
                    }
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // downloading is checked first, so the spinner wins over the Offline badge
                    // when both flags are true.
                    if (downloading.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            color = colors.accentGlow,
                            strokeWidth = 2.dp
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = if (isEn) "Downloading…" else "در حال دانلود…",
                            color = colors.accentGlow,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    } else if (isDownloaded) {
                        Icon(
                            imageVector = Icons.Filled.DownloadDone,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = GreenDot
                        )
                        Spacer(Modifier.width(5.dp))
                        Text(
                            text = if (isEn) "Offline" else "آفلاین",
                            color = GreenDot,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Bold
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Filled.Download,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.White
                        )
                        Spacer(Modifier.width(5.dp))
                        Text(
                            text = if (isEn) "Only Download" else "فقط دانلود",
                            color = Color.White,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}

/**
 * Runs the download for the station's current stream, writes either successMsg or error, and
 * always resets downloading in finally, whether the download succeeds or throws.
 */
private suspend fun downloadStationTrack(
    entry: Station,
    downloading: MutableState<Boolean>,
    isEn: Boolean,
    successMsg: MutableState<String?>,
    error: MutableState<String?>
) {
    try {
        // Stays null unless downloadStation returned a success, so the check below can tell a
        // skipped download from a finished one.
        var finalPath: String? = null

        val url = entry.currentStreamUrl
        if (!url.isNullOrBlank()) {
            // A failed download (signed out, network) throws here and is reported below.
            finalPath = OfflineStore.downloadStation(entry).getOrThrow().fileName
            // Reached only after getOrThrow returns, so the player is marked offline-capable for
            // currentTrackId only when a file was saved.
            RadioPlayer.setOfflineAvailable(entry.currentTrackId, true)
        }

        // A null path means a blank stream URL, so no download was attempted.
        if (finalPath != null) {
            successMsg.value = if (isEn) "Successfully saved" else "با موفقیت ذخیره شد"
        } else {
            // This fixed text is stored as the error for the blank-URL case, with no isEn choice.
            error.value = "failed"
        }
    } catch (e: Exception) {
        // An exception with no message falls back to the same "failed" text.
        error.value = e.message ?: "failed"
    } finally {
        // This reset also runs when an exception is caught, so the badge leaves its spinner state
        // and becomes clickable again.
        downloading.value = false
    }
}
