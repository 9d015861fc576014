package ir.dorsavik.radio.ui.playlist

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.theme.GlassCard
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.borderColor
import ir.dorsavik.radio.ui.theme.textPrimary
import ir.dorsavik.radio.ui.theme.textSecondary
import ir.dorsavik.radio.ui.theme.textTertiary
import kotlinx.coroutines.launch

/** Bottom-sheet content: station preview, a new-playlist name field with a Create & Save
 *  button, and the user's playlists to add the current station to. */
@Composable
fun AddToPlaylistSheet(onDone: () -> Unit) {
    val colors = LocalDynamicColors.current
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    // Any language code other than "en" gets the Persian strings.
    val isEn = lang == "en"
    val s = LanguageStore.strings
    val current by RadioPlayer.currentStation.collectAsStateWithLifecycle()
    val playlists by AuthStore.playlists.collectAsStateWithLifecycle()
    val offlineTracks by OfflineStore.tracks.collectAsStateWithLifecycle()
    var newName by remember { mutableStateOf("") }
    var isSaving by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var successMessage by remember { mutableStateOf<String?>(null) }
    var isSelectedOffline by remember { mutableStateOf(false) }
    var downloadProgress by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // Local copy of the delegated state, so the null check below smart-casts; a `by` property
    // cannot be smart-cast.
    val station = current
    // Keyed on offlineTracks so a finished download recomputes the flag. Also keyed on the current
    // track id so switching tracks on the same station re-checks the new track.
    val isDownloaded = remember(offlineTracks, station?.currentTrackId) {
        OfflineStore.isDownloaded(station?.currentTrack, station)
    }

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)) {
        // Drag handle at the top of the sheet; purely visual.
        Box(
            Modifier
                .align(Alignment.CenterHorizontally)
                .size(width = 40.dp, height = 4.dp)
                .background(Color.White.copy(0.22f), RoundedCornerShape(100.dp))
        )
        Spacer(Modifier.height(14.dp))
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
                Text(
                    if (isEn) "Save Offline & Add to Playlist" else "ذخیره آفلاین و افزودن به پلی\u200cلیست",
                    color = textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    if (isEn) "Select destination playlist to save and download"
                    else "پلی\u200cلیست مقصد را برای ذخیره و دانلود انتخاب کنید",
                    color = textTertiary,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
            IconButton(onClick = onDone) {
                Icon(
                    painter = painterResource(ir.dorsavik.radio.R.drawable.close),
                    contentDescription = s.close,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
        Spacer(Modifier.height(14.dp))

        // Offline Download Card (Station Preview)
        if (station != null) {
            GlassCard(modifier = Modifier.fillMaxWidth(), corner = 18.dp) {
                // Combines the stored download state with the local optimistic flag. The icon
                // turns accent as soon as the user taps, before the download finishes.
                val offline = isDownloaded || isSelectedOffline
                Row(
                    Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        station.displayName,
                        color = textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        modifier = Modifier.weight(1f)
                    )
                    // Taps are ignored once the item counts as offline. This is the only guard
                    // against starting a second download while one is running.
                    IconButton(
                        onClick = {
                            if (offline) return@IconButton
                            errorMessage = null
                            successMessage = null
                            isSelectedOffline = true
                            scope.launch {
                                try {
                                    val track = station.currentTrack
                                    // With a current track only that track is downloaded, and the
                                    // station is flagged offline-available after the download
                                    // returns. Without one the whole station goes through
                                    // downloadStation and no flag is set here.
                                    if (track != null) {
                                        OfflineStore.downloadTrack(track, station.displayImageUrl, station.displayName)
                                        RadioPlayer.setOfflineAvailable(station.id, true)
                                    } else {
                                        OfflineStore.downloadStation(station)
                                    }
                                    // Compose state writes in this sheet are always made on the
                                    // main dispatcher, both on success and in the catch block.
                                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                                        successMessage = if (isEn) "Saved for offline playback!" else "با موفقیت جهت پخش آفلاین ذخیره شد!"
                                    }
                                } catch (e: Exception) {
                                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                                        isSelectedOffline = false
                                        errorMessage = if (isEn) "Failed to download offline: ${e.message}" else "دانلود ناموفق بود: ${e.message}"
                                    }
                                }
                            }
                        }
                    ) {
                        Icon(
                            painter = painterResource(ir.dorsavik.radio.R.drawable.download),
                            contentDescription = null,
                            tint = if (offline) colors.accent else textSecondary
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(14.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            OutlinedTextField(
                value = newName,
                onValueChange = { newName = it },
                modifier = Modifier.weight(1f),
                placeholder = {
                    Text(if (isEn) "Enter or type new playlist name" else "نام یا نام پلی‌لیست مقصد را وارد کنید")
                },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    cursorColor = colors.accentGlow,
                    focusedBorderColor = colors.accentGlow,
                    unfocusedBorderColor = borderColor
                )
            )
            Spacer(Modifier.size(8.dp))
            Button(
                onClick = {
                    val selected = current ?: return@Button
                    // Radio streams have no single track to store offline
                    val isRadio = selected.source.equals("radio", ignoreCase = true) ||
                        selected.genre.equals("radiocraft", ignoreCase = true)

                    isSaving = true
                    errorMessage = null
                    scope.launch {
                        try {
                            val track = selected.currentTrack
                            // Checked before createPlaylist, so a radio station or one without a
                            // current track never creates an empty playlist. isSaving is cleared
                            // here because the early return skips the success path.
                            if (isRadio || track == null) {
                                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                                    isSaving = false
                                    errorMessage = if (isEn) "Offline downloading is only available for SoundCloud tracks" else "ذخیره آفلاین فقط برای ترک‌های ساوندکلود امکان‌پذیر است"
                                }
                                return@launch
                            }

                            // The name is trimmed here. The button is enabled only when newName is
                            // not blank, so the trimmed name is never empty.
                            val p = AuthStore.createPlaylist(newName.trim())
                            AuthStore.addToPlaylist(p.id, selected)
                            // Order is create, add, flag, then download. If the download throws,
                            // the earlier steps are not undone and only the error is shown. Unlike
                            // the preview card, the station is flagged offline-available before
                            // the download runs.
                            RadioPlayer.setOfflineAvailable(selected.id, true)
                            OfflineStore.downloadTrack(track, selected.displayImageUrl, selected.displayName)

                            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                                isSaving = false
                                successMessage = if (isEn) "Saved for offline playback!" else "با موفقیت جهت پخش آفلاین ذخیره شد!"
                                // The sheet closes only on success. Failures leave it open with
                                // the error and the typed name kept.
                                onDone()
                            }
                        } catch (e: Exception) {
                            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                                isSaving = false
                                errorMessage = if (isEn) "Failed to save & download offline: ${e.message}" else "ذخیره یا دانلود ناموفق: ${e.message}"
                            }
                        }
                    }
                },
                modifier = Modifier.height(52.dp),
                enabled = !isSaving && newName.isNotBlank(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.accent,
                    disabledContainerColor = colors.accent.copy(alpha = 0.35f)
                )
            ) {
                if (isSaving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = Color.White
                    )
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(painter = painterResource(ir.dorsavik.radio.R.drawable.download), contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(if (isEn) "Create & Save" else "بساز و ذخیره کن", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    }
                }
            }
        }

        // Error and success can both be visible, because each action clears only the messages it
        // may replace. The `?: ""` fallback is needed because the content still composes during
        // the fade-out after the message becomes null.
        AnimatedVisibility(visible = errorMessage != null, enter = fadeIn(), exit = fadeOut()) {
            Column(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text(
                    errorMessage ?: "",
                    color = Color(0xFFEF4444),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFEF4444).copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                        .border(1.dp, Color(0xFFEF4444).copy(alpha = 0.2f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                )
            }
        }

        // Same fade-out reasoning as the error banner. The success text set just before onDone is
        // only seen if the caller keeps the sheet on screen.
        AnimatedVisibility(visible = successMessage != null, enter = fadeIn(), exit = fadeOut()) {
            Column(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text(
                    successMessage ?: "",
                    color = Color(0xFF4ADE80),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFF4ADE80).copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                        .border(1.dp, Color(0xFF4ADE80).copy(alpha = 0.25f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                )
            }
        }

        Spacer(Modifier.height(14.dp))
        Text(
            if (isEn) "YOUR PLAYLISTS" else "پلی\u200cلیست\u200cهای شما",
            color = textSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp
        )
        Spacer(Modifier.height(8.dp))
        // Empty state points the user to the name field, the only way to create a playlist from
        // this sheet.
        if (playlists.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White.copy(alpha = 0.05f))
                    .padding(20.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        if (isEn) "No playlists yet" else "هنوز پلی\u200cلیستی ندارید",
                        color = textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        if (isEn) "Enter a playlist name above and tap 'Create & Save' ✨" else "نام پلی\u200cلیست مورد نظرتان را در کادر بالا بنویسید و «بساز و ذخیره کن» را بزنید ✨",
                        color = textTertiary,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        } else {
            // Height is capped at 280dp so a long playlist list scrolls inside the sheet instead
            // of growing it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 280.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keyed by playlist id so rows keep their identity when the playlists flow emits a
                // reordered or changed list.
                items(playlists, key = { it.id }) { p ->
                    GlassCard(
                        modifier = Modifier.fillMaxWidth().clickable(
                            onClick = {
                                val status = current ?: return@clickable
                                errorMessage = null
                                successMessage = null
                                isSaving = true
                                scope.launch {
                                    val track = status.currentTrack
                                    // Only a missing track is rejected on this path; the radio
                                    // source/genre check of the Create & Save button is not
                                    // applied. This check sits outside the try block, so it
                                    // reports its own message.
                                    if (track == null) {
                                        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                                            isSaving = false
                                            errorMessage = if (isEn) "Offline downloading is only available for SoundCloud tracks" else "ذخیره آفلاین فقط برای ترک‌های ساوندکلود امکان‌پذیر است"
                                        }
                                        return@launch
                                    }
                                    try {
                                        // Same order as Create & Save: add, flag, download. A
                                        // download failure leaves the playlist entry and the
                                        // offline flag in place.
                                        AuthStore.addToPlaylist(p.id, status)
                                        RadioPlayer.setOfflineAvailable(status.id, true)
                                        OfflineStore.downloadTrack(track, status.displayImageUrl, status.displayName)
                                        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                                            isSaving = false
                                            successMessage = if (isEn) "Saved for offline playback!" else "با موفقیت جهت پخش آفلاین ذخیره شد!"
                                            onDone()
                                        }
                                    } catch (e: Exception) {
                                        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                                            isSaving = false
                                            // Shows the raw exception message, falling back to a
                                            // generic text only when the exception has none. The
                                            // other handlers prefix the message instead.
                                            errorMessage = e.message ?: (if (isEn) "Download failed" else "دانلود ناموفق بود")
                                        }
                                    }
                                }
                            }
                        ),
                        corner = 16.dp
                    ) {
                        Row(
                            Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(ir.dorsavik.radio.R.drawable.queue),
                                contentDescription = null,
                                tint = textSecondary
                            )
                            Spacer(Modifier.width(10.dp))
                            Text(
                                p.name,
                                color = textPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(1f)
                            )
                            // isSaving is one flag for the whole sheet, so every row shows a
                            // spinner while any save is running.
                            if (isSaving) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(20.dp),
                                    strokeWidth = 2.dp,
                                    color = colors.accent
                                )
                            } else {
                                Text(if (isEn) "Select & Save" else "انتخاب و ذخیره", color = colors.accent, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                            }
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}
