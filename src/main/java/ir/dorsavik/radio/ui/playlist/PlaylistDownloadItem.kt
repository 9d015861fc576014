/*
 * Shows one tappable row that saves a playlist's tracks for offline playback, shows download
 * progress, or removes the saved copy. The row reads the offline track list from OfflineStore as
 * lifecycle-aware state and works out from it whether this playlist is downloaded and how many of
 * its tracks are stored. A tap first checks sign-in. It then either removes the playlist or starts
 * downloadPlaylist in the caller's scope. The progress callback and the local downloading flag
 * drive the icon, title and subtitle until the download returns.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.ui.theme.BorderColor
import ir.dorsavik.radio.ui.theme.GreenDot
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextTertiary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * errorMessage is written only to show the sign-in prompt. The caller's scope runs the download,
 * and isEn switches every label between English and Persian.
 */
@Composable
internal fun PlaylistDownloadItem(
    tracks: List<PlaylistTrack>,
    summary: PlaylistSummary?, station: Station?,
    displayTitle: String, displayDescription: String?, displayCover: String?,
    isEn: Boolean, scope: CoroutineScope,
    errorMessage: MutableState<String?>, artAccent: Color
) {
    // Collecting the store's flow makes the row recompose when offline tracks change, and that
    // change re-keys the two remembered values below.
    val offline by OfflineStore.tracks.collectAsStateWithLifecycle()
    // Keyed on both offline and tracks, so the check reruns after any download or removal and also
    // when the playlist's own track list changes.
    val downloaded = remember(offline, tracks) { OfflineStore.isPlaylistDownloaded(tracks) }
    val haveCount = remember(offline, tracks) { OfflineStore.getDownloadedCount(tracks) }
    // Both values are local to this composition, so they reset if the row leaves and re-enters
    // composition.
    var downloading by remember { mutableStateOf(false) }
    var progressIndex by remember { mutableStateOf(0) }
    // Offline key: custom playlists by id, station playlists by genre
    val offlineKey = remember(summary?.id, station?.genre) {
        // For example, a summary with id 42 gives "custom-42". With no summary and station genre
        // "jazz" it gives "station-jazz", and with neither it gives "station-playlist".
        if (summary != null) "custom-${summary.id}" else "station-${station?.genre ?: "playlist"}"
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White.copy(alpha = 0.05f))
            .border(
                0.8.dp,
                if (downloaded) GreenDot.copy(alpha = 0.35f) else BorderColor,
                RoundedCornerShape(16.dp)
            )
            .clickable(enabled = !downloading) {
                // The sign-in check comes before either branch, so a signed-out tap neither
                // removes nor downloads anything and only sets the message.
                if (!AuthStore.isAuthed) {
                    errorMessage.value = if (isEn) "Sign in to save tracks offline" else "برای ذخیره آفلاین باید وارد حساب شوی"
                    return@clickable
                }
                // A tap on a downloaded playlist removes its tracks and also its saved playlist
                // entry under offlineKey.
                if (downloaded) {
                    OfflineStore.removePlaylist(tracks)
                    OfflineStore.removeOfflinePlaylist(offlineKey)
                } else {
                    // Set before launching, so the click is disabled at once and a second tap
                    // cannot start a parallel download. It is cleared when the download ends.
                    downloading = true
                    // Resetting here makes the subtitle start at "Track 0 of N" instead of showing
                    // the number left over from an earlier run.
                    progressIndex = 0
                    scope.launch {
                        // The source is "custom" when there is a summary; otherwise it is the
                        // station's source, which is null when station is also null. Only the
                        // first argument of onProgress is kept, as the current track number.
                        OfflineStore.downloadPlaylist(
                            playlistId = offlineKey, title = displayTitle, description = displayDescription,
                            coverUrl = displayCover, source = if (summary != null) "custom" else station?.source,
                            tracks = tracks, stationForIndex = { stationFor(station, summary, displayTitle, displayCover, tracks, it) },
                            onProgress = { n, _ -> progressIndex = n }
                        )
                        // Runs only after downloadPlaylist returns, which re-enables the click.
                        // The downloaded state then updates through the offline flow, not here.
                        downloading = false
                    }
                }
            }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(
                    if (downloaded) GreenDot.copy(alpha = 0.16f) else Color.White.copy(alpha = 0.08f),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // downloading is checked before downloaded, so the spinner wins whenever a download is
            // running.
            when {
                downloading -> CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = artAccent,
                    strokeWidth = 2.dp
                )
                downloaded -> Icon(Icons.Filled.DownloadDone, null, modifier = Modifier.size(20.dp), tint = GreenDot)
                else -> Icon(Icons.Filled.Download, null, modifier = Modifier.size(20.dp), tint = Color.White)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                when {
                    downloading -> if (isEn) "Downloading offline…" else "در حال دانلود آفلاین…"
                    downloaded -> if (isEn) "Downloaded for offline playback" else "دانلود شده برای پخش آفلاین"
                    else -> if (isEn) "Download entire playlist" else "دانلود تمام آهنگ‌های پلی‌لیست"
                },
                color = if (downloaded) GreenDot else TextPrimary,
                fontSize = 13.5.sp, fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(2.dp))
            Text(
                when {
                    // progressIndex holds the last number passed to onProgress, and tracks.size is
                    // the total, e.g. "Track 3 of 12".
                    downloading -> if (isEn) "Track $progressIndex of ${tracks.size}" else "آهنگ $progressIndex از ${tracks.size}"
                    // haveCount is the stored count that getDownloadedCount returns for this track
                    // list, not tracks.size.
                    downloaded -> if (isEn) "$haveCount tracks ready for offline" else "$haveCount آهنگ آماده پخش آفلاین"
                    else -> if (isEn) "Listen offline without internet" else "بدون نیاز به اینترنت گوش دهید"
                },
                color = TextTertiary, fontSize = 11.sp
            )
        }
    }
}
