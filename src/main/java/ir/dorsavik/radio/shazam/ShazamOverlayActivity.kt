/*
 * Shows a transparent, edge-to-edge activity with a music-recognition card pinned to the bottom of
 * the screen. onCreate builds an optional track from intent extras, and ShazamOverlayScreen uses
 * it to pick a starting state: SUCCESS when a track was passed in, LISTENING when the microphone
 * is already allowed, and PERMISSION_REQUIRED otherwise. startListening asks background media to
 * play, records a snippet, posts it as WAV to ApiClient and moves the shared state from LISTENING
 * to PROCESSING, then to SUCCESS or ERROR. AnimatedContent draws one panel per state. The success
 * panel can open the track in the app or call sendTelegramToken, which is guarded by a busy flag.
 * The activity owns the recorder: it cancels it in onDestroy, and the screen closes it when it
 * leaves composition.
 */
package ir.dorsavik.radio.shazam

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.ShazamTrack
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.DorsavikRadioTheme
import ir.dorsavik.radio.ui.theme.DynamicColors
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.Orange
import ir.dorsavik.radio.ui.theme.TelegramBrand
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/** Transparent overlay activity hosting the Shazam screen. */
class ShazamOverlayActivity : ComponentActivity() {

    /**
     * Nullable because it can only be built once a Context exists. onCreate assigns it before
     * setContent, which is why the `!!` below holds.
     */
    private var recorder: ShazamAudioRecorder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fully transparent window background
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // The decor view gets the same transparent colour, so nothing opaque is drawn behind the
        // card.
        window.decorView.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        // Drawing behind the system bars lets the composable add its own statusBarsPadding and
        // navigationBarsPadding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Created before setContent because the content lambda dereferences it immediately.
        recorder = ShazamAudioRecorder(this)

        // A track is preloaded only when both title and artist are present and non-blank
        val preloadedTrack = intent.getStringExtra("extra_title")?.takeIf { it.isNotBlank() }?.let { title ->
            val artist   = intent.getStringExtra("extra_artist")?.takeIf { it.isNotBlank() } ?: return@let null
            // Artwork, genre and stream may be null; they go into ShazamTrack unchanged. For
            // example, a title "A" with a blank artist makes preloadedTrack null, so the screen
            // records instead.
            val artwork  = intent.getStringExtra("extra_artwork")
            val genre    = intent.getStringExtra("extra_genre")
            val stream   = intent.getStringExtra("extra_stream")
            // A non-null track makes the screen open straight in SUCCESS and skip recording.
            ShazamTrack(title = title, artist = artist, genre = genre, artworkUrl = artwork, streamUrl = stream)
        }

        setContent {
            DorsavikRadioTheme {
                // Keyed on the activity so the lambda keeps the same identity across
                // recompositions. Each call ends the task and turns off the transition animation.
                val dismissAction = remember(this) { {
                    finishAndRemoveTask()
                    overridePendingTransition(0, 0)
                } }
                // recorder was assigned earlier in onCreate, before this content lambda runs.
                ShazamOverlayScreen(
                    recorder = recorder!!,
                    preloadedTrack = preloadedTrack,
                    onDismiss = dismissAction
                )
            }
        }
    }

    /**
     * Every finish() becomes finishAndRemoveTask with no transition, so the overlay also drops out
     * of the recent-tasks list.
     */
    override fun finish() {
        // Skip the exit animation
        finishAndRemoveTask()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    override fun onPause() {
        super.onPause()
        // The recorder is released in onDestroy, not here
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any recording still running when the activity is destroyed. The composable
        // separately calls close() when it leaves composition.
        recorder?.cancel()
    }
}

/**
 * Sends a play key to the active media session and, if nothing is playing
 * shortly afterwards, a play/pause key.
 */
private suspend fun resumeBackgroundMedia(context: Context) {
    // Every failure here is swallowed, so problems reaching the audio service or dispatching keys
    // never stop the recording that follows.
    try {
        // Returns quietly when the audio service is missing or is not an AudioManager.
        val manager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        val now = SystemClock.uptimeMillis()
        // A DOWN and an UP with the same timestamps together form one press of the PLAY key.
        manager.dispatchMediaKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0))
        manager.dispatchMediaKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY, 0))
        // Waits 120 ms so a player has time to start before isMusicActive is checked. If music is
        // already active, no toggle is sent, so a playing stream is not paused.
        delay(120)
        if (!manager.isMusicActive) {
            val time = SystemClock.uptimeMillis()
            manager.dispatchMediaKeyEvent(
                KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0)
            )
            manager.dispatchMediaKeyEvent(
                KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0)
            )
        }
    } catch (_: Exception) {
    }
}

/**
 * Hosts the card and keeps the screen's state in remembered holders: the overlay state, the
 * recognised track, the error text and the Telegram busy flag. It passes these holders to
 * startListening, which updates them from its coroutine.
 */
@Composable
private fun ShazamOverlayScreen(
    recorder: ShazamAudioRecorder,
    preloadedTrack: ShazamTrack? = null,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = LocalDynamicColors.current
    // Worked out once per composition. For example, with no preloaded track and RECORD_AUDIO
    // denied, the screen starts in PERMISSION_REQUIRED and waits for the grant button.
    val state = remember {
        mutableStateOf(
            when {
                preloadedTrack != null -> OverlayState.SUCCESS
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED -> OverlayState.LISTENING
                else -> OverlayState.PERMISSION_REQUIRED
            }
        )
    }
    // Starts as the preloaded track. startListening clears it before each new attempt.
    val track = remember { mutableStateOf(preloadedTrack) }
    val errorText = remember { mutableStateOf<String?>(null) }
    // True while a Telegram request is in flight. It is set by the tap handler, cleared by
    // sendTelegramToken, and read by the Telegram button.
    val sendingToTelegram = remember { mutableStateOf(false) }

    // With a Unit key, onDispose runs once, when the screen leaves composition. Any exception from
    // close() is dropped.
    DisposableEffect(Unit) {
        onDispose {
            try { recorder.close() } catch (_: Exception) {}
        }
    }

    // Its callback runs when the system permission dialog returns, after the first LaunchedEffect
    // pass has already decided not to record.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // The effect below has run already, so the grant starts the recording itself.
            startListening(context, scope, state, errorText, track, recorder)
        } else {
            // A refusal shows a fixed message in ERROR. That state's retry button calls
            // startListening, which checks the permission again and falls back to
            // PERMISSION_REQUIRED if it is still missing.
            errorText.value = "جهت تشخیص موزیک در حال پخش، دسترسی به میکروفون ضروری است."
            state.value = OverlayState.ERROR
        }
    }

    // Start listening right away when the microphone is already allowed and no track was passed in.
    LaunchedEffect(Unit) {
        // The effect runs once on first composition. From PERMISSION_REQUIRED or a preloaded
        // SUCCESS it does nothing, so recording starts from the permission callback or the retry
        // button instead.
        if (state.value == OverlayState.LISTENING && preloadedTrack == null) {
            startListening(context, scope, state, errorText, track, recorder)
        }
    }

    // Tapping outside the card dismisses the overlay.
    val backdropSource = remember { MutableInteractionSource() }
    // Fills the screen with a clickable area that has no ripple and places the card at bottom
    // centre. A tap anywhere outside the card calls onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = backdropSource,
                indication = null,
                onClick = { onDismiss() }
            )
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 20.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        val cardInteractionSource = remember { MutableInteractionSource() }
        // The card has its own click handler that does nothing. Taps inside it are consumed there
        // and do not reach the backdrop, so they do not close the overlay. The colour 0xF214141E
        // is ARGB with alpha 0xF2, about 95% opaque.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = cardInteractionSource,
                    indication = null,
                    onClick = { /* swallow click inside card */ }
                ),
            shape = RoundedCornerShape(26.dp),
            color = Color(0xF214141E),
            tonalElevation = 0.dp,
            shadowElevation = 24.dp,
            border = BorderStroke(
                1.dp,
                Brush.verticalGradient(
                    listOf(
                        colors.accent.copy(alpha = 0.55f),
                        Color(0xFF2A2A3E).copy(alpha = 0.35f)
                    )
                )
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header row with close
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .background(colors.accent.copy(alpha = 0.20f), CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                Icons.Filled.Mic,
                                contentDescription = null,
                                tint = colors.accentGlow,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "تشخیص هوشمند آهنگ",
                            color = TextSecondary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Closes the overlay the same way as a tap on the backdrop.
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.size(28.dp)
                    ) {
                        Icon(
                            Icons.Filled.Close,
                            contentDescription = "بستن",
                            tint = TextSecondary,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }

                Spacer(Modifier.height(14.dp))

                // Each change to state.value animates from the old panel to the new one. The
                // lambda receives the target state, not the live value.
                AnimatedContent(
                    targetState = state.value,
                    label = "ShazamOverlayState"
                ) { current ->
                    when (current) {
                        // These three states share one panel. ListeningContent chooses between the
                        // pulsing microphone and the spinner itself.
                        OverlayState.IDLE, OverlayState.LISTENING, OverlayState.PROCESSING -> {
                            ListeningContent(
                                state = current,
                                colors = colors
                            )
                        }
                        // The button opens the system permission request, and its result comes
                        // back in permissionLauncher's callback.
                        OverlayState.PERMISSION_REQUIRED -> {
                            ErrorContent(
                                message = "برای تشخیص موزیک باید اجازه استفاده از میکروفون به ایران رادیو داده شود.",
                                onRetry = { permissionLauncher.launch(Manifest.permission.RECORD_AUDIO) },
                                actionText = "اعطای مجوز"
                            )
                        }
                        // The message falls back to a fixed text when errorText is null. Retry
                        // runs the whole pipeline again: resume media, record, then recognise.
                        OverlayState.ERROR -> {
                            ErrorContent(
                                message = errorText.value ?: "نتوانستیم آهنگ را تشخیص دهیم.",
                                onRetry = {
                                    startListening(context, scope, state, errorText, track, recorder)
                                },
                                actionText = "تلاش مجدد"
                            )
                        }
                        OverlayState.SUCCESS -> {
                            // startListening sets the track before switching to SUCCESS, and the
                            // preloaded case starts with both set. If the track is null here, the
                            // panel draws nothing.
                            val t = track.value
                            if (t != null) {
                                // Opening the app first dismisses the overlay, then passes the
                                // same track to ScreenNavigator.
                                SongResultContent(
                                    track = t,
                                    colors = colors,
                                    onOpenApp = {
                                        onDismiss()
                                        ScreenNavigator.openAppPlaying(context, t)
                                    },
                                    onSendTelegram = {
                                        if (sendingToTelegram.value) return@SongResultContent
                                        sendingToTelegram.value = true
                                        scope.launch {
                                            // The flag is set before the launch and cleared by
                                            // sendTelegramToken. A second tap during a send is
                                            // ignored, and the button is re-enabled after both
                                            // success and failure.
                                            sendTelegramToken(t, t.toStation(), sendingToTelegram, context, onDismiss)
                                        }
                                    },
                                    isSendingTelegram = sendingToTelegram.value,
                                    onClose = onDismiss
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Resumes background playback, records a short WAV snippet and sends it to the
 * server for recognition.
 */
private fun startListening(
    context: Context,
    scope: CoroutineScope,
    state: MutableState<OverlayState>,
    errorText: MutableState<String?>,
    track: MutableState<ShazamTrack?>,
    recorder: ShazamAudioRecorder
) {
    // The check runs again on every call, because retry can arrive after the permission was
    // revoked. In that case it only shows the grant panel and starts no coroutine.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        state.value = OverlayState.PERMISSION_REQUIRED
        return
    }
    // The error and old track are reset before the coroutine starts, so a retry does not briefly
    // show stale results.
    state.value = OverlayState.LISTENING
    errorText.value = null
    track.value = null
    // The coroutine runs in the composition's scope, so it is cancelled when the screen leaves
    // composition, even in the middle of recording or a request.
    scope.launch {
        try {
            // Resume background playback before recording.
            delay(200)
            resumeBackgroundMedia(context)
            // Before recording begins there are 200 ms, about 120 ms inside resumeBackgroundMedia,
            // and 100 ms here: about 420 ms in all.
            delay(100)

            // Record a WAV snippet and send it for recognition.
            val bytes = recorder.recordSnippet(5500)
            // PROCESSING is set only after recordSnippet returns. An exception from recording
            // skips straight to the catch block.
            state.value = OverlayState.PROCESSING
            // The raw bytes become the request body with media type audio/wav.
            val body = bytes.toRequestBody("audio/wav".toMediaTypeOrNull())
            val resp = ApiClient.api.recognizeShazam(body)
            // Both conditions must hold. For example, code 200 with null data goes to ERROR, using
            // the server message or the fallback text.
            if (resp.code == 200 && resp.data != null) {
                track.value = resp.data
                state.value = OverlayState.SUCCESS
            } else {
                errorText.value = resp.message ?: "آهنگی شناسایی نشد. لطفاً صدای موزیک را بیشتر کرده و دوباره امتحان کنید."
                state.value = OverlayState.ERROR
            }
        } catch (e: Exception) {
            // If errorMessage returns a blank string, a fixed network-error text is shown instead.
            errorText.value = ApiClient.errorMessage(e).ifBlank { "خطا در شناسایی آهنگ. لطفاً اینترنت را بررسی کنید." }
            state.value = OverlayState.ERROR
        }
    }
}

/** The microphone, pulsing while listening, or a spinner while the clip is being recognised. */
@Composable
private fun ListeningContent(state: OverlayState, colors: DynamicColors) {
    // Labels come from LanguageStore, so this panel follows the chosen language, while the other
    // panels use fixed strings.
    val s = LanguageStore.strings
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // PROCESSING swaps the microphone for a 56 dp spinner.
        if (state == OverlayState.PROCESSING) {
            CircularProgressIndicator(color = colors.accent, modifier = Modifier.size(56.dp))
        } else {
            // The scale goes from 1 to 1.25 over 700 ms and back again, a full cycle of 1.4 s. It
            // is applied only in LISTENING; IDLE keeps scale 1.
            val pulse by rememberInfiniteTransition("OverlayMic").animateFloat(
                initialValue = 1f,
                targetValue = 1.25f,
                animationSpec = infiniteRepeatable(tween(700), RepeatMode.Reverse),
                label = "OverlayMicPulse"
            )
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .scale(if (state == OverlayState.LISTENING) pulse else 1f)
                    .background(colors.accent, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.Mic, contentDescription = null, tint = Color.White, modifier = Modifier.size(32.dp))
            }
        }
        Spacer(Modifier.height(14.dp))
        Text(
            text = if (state == OverlayState.PROCESSING) s.shazamProcessing else s.shazamListening,
            color = TextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        Text(text = s.shazamTip, color = TextSecondary, fontSize = 12.sp)
    }
}

/** A message with one action under it: asking for the microphone, or trying again. */
@Composable
private fun ErrorContent(message: String, onRetry: () -> Unit, actionText: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Filled.ErrorOutline, contentDescription = null, tint = Orange, modifier = Modifier.size(44.dp))
        Spacer(Modifier.height(12.dp))
        Text(text = message, color = TextPrimary, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
        Spacer(Modifier.height(16.dp))
        // The button colour is read from LocalDynamicColors here, because this panel takes no
        // colours parameter.
        Button(
            onClick = onRetry,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = LocalDynamicColors.current.accent)
        ) {
            Text(text = actionText, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** The recognised track with its actions: play it in the app, get it in Telegram, close. */
@Composable
private fun SongResultContent(
    track: ShazamTrack,
    colors: DynamicColors,
    onOpenApp: () -> Unit,
    onSendTelegram: () -> Unit,
    isSendingTelegram: Boolean,
    onClose: () -> Unit
) {
    // TelegramButtonContent reads a state; this one follows isSendingTelegram, as
    // rememberUpdatedState does.
    val telegramBusy = remember { mutableStateOf(isSendingTelegram) }.apply { value = isSendingTelegram }
    // The row holds the artwork and the text, with the action buttons below it.
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            ArtworkImage(track.artworkUrl, Modifier.size(72.dp), cornerRadius = 14.dp)
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(LanguageStore.strings.shazamSuccess, color = colors.accentGlow, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(track.title, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(track.artist, color = TextSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The genre line is left out when the track has no genre.
                track.genre?.let { Text(it, color = TextTertiary, fontSize = 11.sp, maxLines = 1) }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Its label comes from the slot in ShazamOverlaySlots.
        Button(
            onClick = onOpenApp,
            modifier = Modifier.fillMaxWidth().height(46.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
            content = ShazamOverlaySlots.playInAppButtonContent
        )
        Spacer(Modifier.height(8.dp))
        Button(
            onClick = onSendTelegram,
            modifier = Modifier.fillMaxWidth().height(42.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(containerColor = TelegramBrand)
        ) {
            // The holder is passed, not a Boolean, and TelegramButtonContent reads its value to
            // pick spinner or label.
            TelegramButtonContent(telegramBusy)
        }
        TextButton(onClick = onClose, content = ShazamOverlaySlots.closeButtonLabel)
    }
}
