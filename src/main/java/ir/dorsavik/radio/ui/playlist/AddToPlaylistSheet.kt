/*
 * Builds the sheet for saving the playing station offline and adding it to a playlist. It reads
 * the current station from RadioPlayer, the playlists from AuthStore and the downloaded tracks
 * from OfflineStore, and redraws when any of them changes. The saving, success and error flags are
 * MutableState holders created here and shared with the download card, the Create & Save button,
 * the message rows and every playlist row, so an action in one place shows its result in the
 * others. The Create & Save path first creates a playlist from the typed name, then runs
 * AddToPlaylistAction with that playlist. Closing always goes through onDone.
 */
package ir.dorsavik.radio.ui.playlist

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.theme.GlassCard
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.BorderColor
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary
import kotlinx.coroutines.launch

/** Bottom-sheet content: station preview, a new-playlist name field with a Create & Save
 *  button, and the user's playlists to add the current station to. */
@Composable
fun AddToPlaylistSheet(onDone: () -> Unit) {
    val colors = LocalDynamicColors.current
    // The language is collected as state so a language switch redraws every label. isEn is true
    // only for exactly "en"; any other value shows the Persian text.
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    val isEn = lang == "en"
    val s = LanguageStore.strings
    // The State object is kept as well as its delegated value, so AddToPlaylistAction and
    // PlaylistItemContent receive the holder itself rather than a station value copied at this
    // composition.
    val currentState = RadioPlayer.currentStation.collectAsStateWithLifecycle()
    val current by currentState
    val playlists by AuthStore.playlists.collectAsStateWithLifecycle()
    val offlineTracks by OfflineStore.tracks.collectAsStateWithLifecycle()
    var newName by remember { mutableStateOf("") }
    // These holders are passed undelegated so the helper composables can both read and write them.
    // errorState is also delegated as errorMessage for local use. A non-null string means a
    // message is shown.
    val savingState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorState
    val successState = remember { mutableStateOf<String?>(null) }
    val downloadingState = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Copying the delegated value into a local val lets the null check below smart-cast station,
    // which a delegated property cannot do.
    val station = current
    // The result is cached until the offline track list or the station's current track id changes.
    // For example, when a download finishes and OfflineStore.tracks emits a new list, the check
    // runs again and the card updates.
    val isDownloaded = remember(offlineTracks, station?.currentTrackId) {
        OfflineStore.isDownloaded(station?.currentTrack, station)
    }

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)) {
        // A small pill drawn as the sheet's drag handle. It has no click or gesture handling of
        // its own.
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
                    color = TextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    if (isEn) "Select destination playlist to save and download"
                    else "پلی\u200cلیست مقصد را برای ذخیره و دانلود انتخاب کنید",
                    color = TextTertiary,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
            // Closing only calls onDone. Nothing typed or shown here is cleared first.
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
            // Shown only while a station is playing. With none, the sheet still offers the name
            // field and the playlists.
            GlassCard(modifier = Modifier.fillMaxWidth(), cornerRadius = 18.dp) {
                AddToPlaylistSheetDownloadContent(station, isDownloaded, isEn, scope, downloadingState, successState, errorState, colors)
            }
        }

        Spacer(Modifier.height(14.dp))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The raw text is kept as typed. It is trimmed only when it is sent to createPlaylist.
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
                    focusedTextColor = TextPrimary,
                    unfocusedTextColor = TextPrimary,
                    cursorColor = colors.accentGlow,
                    focusedBorderColor = colors.accentGlow,
                    unfocusedBorderColor = BorderColor
                )
            )
            Spacer(Modifier.size(8.dp))
            // The button is disabled while an action is saving or while the name is blank. For
            // example, "   " counts as blank, so whitespace alone cannot create a playlist, and a
            // second tap during a save does nothing.
            Button(
                onClick = {
                    // The new playlist is created first; then the same action as a tap on an
                    // existing playlist adds the station to it and saves it offline.
                    errorMessage = null
                    savingState.value = true
                    scope.launch {
                        // On success, the created playlist is handed to AddToPlaylistAction, and
                        // the function it returns is invoked at once. savingState stays true and
                        // is left for that action to clear. Any thrown exception lands in
                        // onFailure.
                        runCatching { AuthStore.createPlaylist(newName.trim()) }
                            .onSuccess { AddToPlaylistAction(scope, currentState, savingState, it, isEn, onDone, successState, errorState)() }
                            .onFailure {
                                // Resetting the flag re-enables the button so the user can retry
                                // after the error.
                                savingState.value = false
                                errorMessage = ApiClient.errorMessage(it)
                            }
                    }
                },
                modifier = Modifier.height(52.dp),
                enabled = !savingState.value && newName.isNotBlank(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.accent,
                    disabledContainerColor = colors.accent.copy(alpha = 0.35f)
                )
            ) { AddToPlaylistButtonContent(isEn, savingState) }
        }

        // Error and success can both be visible, because each action clears only the messages it
        // may replace. A message that becomes null draws nothing during the fade-out.
        AnimatedVisibility(visible = errorMessage != null, enter = fadeIn(), exit = fadeOut()) {
            // The helper reads errorState directly, not the errorMessage value captured here.
            AddToPlaylistErrorMessage(errorState)
        }

        // Like the error row, this reads the shared holder, so a success set by a playlist row
        // shows here too.
        AnimatedVisibility(visible = successState.value != null, enter = fadeIn(), exit = fadeOut()) {
            AddToPlaylistSuccessMessage(successState)
        }

        Spacer(Modifier.height(14.dp))
        Text(
            if (isEn) "YOUR PLAYLISTS" else "پلی\u200cلیست\u200cهای شما",
            color = TextSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.6.sp
        )
        Spacer(Modifier.height(8.dp))
        // An empty list shows a hint that points to the name field, because creating there is the
        // only way to get a destination.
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
                        color = TextPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        if (isEn) "Enter a playlist name above and tap 'Create & Save' ✨" else "نام پلی\u200cلیست مورد نظرتان را در کادر بالا بنویسید و «بساز و ذخیره کن» را بزنید ✨",
                        color = TextTertiary,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        } else {
            // The list is capped at 280dp so a long list scrolls inside the sheet instead of
            // pushing the header and the field off screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 280.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // PlaylistItemContent returns a row-drawing function, built once per run of this
                // content block. It is then called for each index with the item scope as its
                // receiver.
                val rows = PlaylistItemContent(playlists, currentState, scope, isEn, onDone, savingState, successState, errorState, colors)
                // Playlist ids serve as the item keys. They must be unique, because LazyColumn
                // rejects duplicate keys, and they let a row keep its state when the list is
                // reordered.
                items(playlists.size, key = { playlists[it].id }) { rows(this, it) }
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}
