/*
 * Shows a bottom sheet that records a short clip from the microphone, uploads it for song
 * recognition, and then shows the matched track or an error. A single ShazamState value drives the
 * flow. A LaunchedEffect keyed on that value starts a recording whenever it becomes LISTENING. The
 * launched coroutine then moves it to PROCESSING and on to SUCCESS or ERROR, and AnimatedContent
 * picks the screen to draw from it. The recognized track and the error text live in separate
 * remembered states, which the coroutine fills before it switches the state, so the SUCCESS and
 * ERROR screens find them already set.
 */
package ir.dorsavik.radio.shazam

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import ir.dorsavik.radio.R
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.ShazamTrack
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.Background
import ir.dorsavik.radio.ui.theme.Orange
import ir.dorsavik.radio.ui.theme.TextPrimary
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Both opt-ins are needed because ModalBottomSheet and GlideImage are experimental APIs. onDismiss
 * is called after the recorder is cancelled when the sheet is closed, and also right after a
 * recognized track is handed to the player.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalGlideComposeApi::class)
@Composable
internal fun ShazamBottomSheet(
    onDismiss: () -> Unit
) {
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded step first.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val context = LocalContext.current
    // Recordings and uploads are launched in this scope rather than in the LaunchedEffect's own
    // scope, so a later change of shazamState does not cancel a job that is already running; the
    // scope itself ends when the composable leaves composition.
    val scope = rememberCoroutineScope()

    // The starting screen depends on whether the microphone permission is already held. With it,
    // the sheet opens in LISTENING and the effect below starts recording at once; without it, the
    // permission screen comes first. remember evaluates this once per entry into composition.
    var shazamState by remember {
        val hasPerm = ContextCompat.checkSelfPermission(
            context, Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
        mutableStateOf(
            if (hasPerm) ShazamState.LISTENING else ShazamState.PERMISSION_REQUIRED
        )
    }
    // Set only by a successful response and reset to null at the start of every new attempt; the
    // SUCCESS branch reads it.
    val recognizedTrack = remember { mutableStateOf<ShazamTrack?>(null) }
    // Text for the ERROR screen; when it is null that screen falls back to its own default
    // message.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // One recorder per sheet instance, reused for every retry.
    val recorder = remember { ShazamAudioRecorder(context) }

    // Stops any recording still in progress when the sheet leaves composition, which also covers
    // removals that do not go through the close button or onDismissRequest.
    DisposableEffect(Unit) { onDispose { recorder.cancel() } }

    // Handles the result of the system permission dialog. A grant moves the state to LISTENING,
    // which makes the effect below record. A denial shows the ERROR screen with a fixed
    // explanation rather than returning to the permission prompt.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            shazamState = ShazamState.LISTENING
        } else {
            errorMessage.value = "جهت تشخیص آهنگ، دسترسی به میکروفون ضروری است."
            shazamState = ShazamState.ERROR
        }
    }

    // Runs one recognition attempt. It is called only from the LaunchedEffect below while the
    // state is LISTENING, so assigning LISTENING again inside it leaves the state unchanged and
    // does not fire the effect a second time.
    fun startListening() {
        // The permission is checked again because it can be revoked after the sheet opened;
        // without it the sheet goes back to the permission screen instead of trying to record.
        val hasPerm = ContextCompat.checkSelfPermission(
            context, Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
        if (!hasPerm) {
            shazamState = ShazamState.PERMISSION_REQUIRED
            return
        }

        shazamState = ShazamState.LISTENING
        // The previous result and error are cleared before the new attempt so that a stale track
        // or message cannot appear for it.
        errorMessage.value = null
        recognizedTrack.value = null

        scope.launch {
            try {
                // Suspends until the recorder returns the captured clip as bytes, and only then
                // does the UI switch to the spinner. An exception from recording, uploading or
                // parsing ends up in the catch below.
                val wavBytes = recorder.recordSnippet(4500L)
                shazamState = ShazamState.PROCESSING

                // The clip is sent as a raw request body with an audio/wav content type.
                val body = wavBytes.toRequestBody("audio/wav".toMediaTypeOrNull())
                val response = ApiClient.api.recognizeShazam(body)

                // Success needs both code 200 in the response and non-null data. A 200 with no
                // data counts as no match and goes to ERROR, showing the server's message or the
                // fallback text.
                if (response.code == 200 && response.data != null) {
                    recognizedTrack.value = response.data
                    shazamState = ShazamState.SUCCESS
                } else {
                    errorMessage.value = response.message ?: "آهنگی شناسایی نشد. لطفاً دوباره امتحان کنید."
                    shazamState = ShazamState.ERROR
                }
            } catch (e: Exception) {
                // ApiClient.errorMessage turns the exception into display text; if that text is
                // empty or only whitespace, the connection-related fallback is shown instead.
                errorMessage.value = ApiClient.errorMessage(e).ifBlank {
                    "خطا در شناسایی آهنگ. لطفا اتصال اینترنت را چک کنید."
                }
                shazamState = ShazamState.ERROR
            }
        }
    }

    // Runs on first composition and on every change of shazamState, but only a move into LISTENING
    // starts a recording. Examples are ERROR to LISTENING from the retry button, or
    // PERMISSION_REQUIRED to LISTENING after a grant.
    LaunchedEffect(shazamState) {
        if (shazamState == ShazamState.LISTENING) {
            startListening()
        }
    }

    // A swipe down or a tap outside the sheet goes through onDismissRequest, which cancels the
    // recorder before telling the caller. With dragHandle set to null, no handle bar is drawn.
    ModalBottomSheet(
        onDismissRequest = {
            recorder.cancel()
            onDismiss()
        },
        sheetState = sheetState,
        containerColor = Background,
        dragHandle = null
    ) {
        // navigationBarsPadding keeps the buttons clear of the system navigation bar under the
        // full-height sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title and the close button sit at opposite ends of the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "تشخیص هوشمند آهنگ (شزم)",
                    color = TextPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
                // Performs the same cancel-then-dismiss sequence as onDismissRequest, so closing
                // by either route stops the recorder.
                IconButton(onClick = {
                    recorder.cancel()
                    onDismiss()
                }) {
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = "بستن",
                        tint = TextPrimary
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Animates between the screens each time shazamState changes. The lambda receives the
            // state being drawn, which can differ from the current shazamState while a transition
            // runs, so each branch must rely only on its own state.
            AnimatedContent(
                targetState = shazamState,
                label = "ShazamContent"
            ) { state ->
                when (state) {
                    // Shown while the permission is missing. The button opens the system dialog,
                    // and permLauncher above handles its result.
                    ShazamState.PERMISSION_REQUIRED -> {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.padding(vertical = 24.dp, horizontal = 16.dp)
                        ) {
                            Icon(Icons.Rounded.Mic, null, tint = TextSecondary, modifier = Modifier.size(64.dp))
                            Spacer(Modifier.height(16.dp))
                            Text("برای تشخیص هوشمند آهنگ، دسترسی به میکروفون مورد نیاز است.", color = TextPrimary, fontSize = 14.sp, textAlign = TextAlign.Center)
                            Spacer(Modifier.height(24.dp))
                            Button(
                                onClick = { permLauncher.launch(Manifest.permission.RECORD_AUDIO) },
                                colors = ButtonDefaults.buttonColors(containerColor = Orange),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Text("اعطای مجوز میکروفون", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }

                    ShazamState.LISTENING -> {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.padding(vertical = 32.dp)
                        ) {
                            // The transition is remembered inside this branch, so it exists only
                            // while the LISTENING screen is on display.
                            val infiniteTransition = rememberInfiniteTransition("MicAnim")
                            // scale runs from 1 to 1.4 in 600 ms and back again, giving a 1.2 s
                            // pulse. At 1.4 the 64 dp badge is drawn about 89.6 dp wide.
                            val scale by infiniteTransition.animateFloat(
                                initialValue = 1f,
                                targetValue = 1.4f,
                                animationSpec = infiniteRepeatable(
                                    animation = tween(600),
                                    repeatMode = RepeatMode.Reverse
                                ),
                                label = "MicPulse"
                            )
                            
                            // scale is a drawing transform, so the pulse never changes the
                            // measured size and the text below does not shift.
                            Box(
                                modifier = Modifier
                                    .scale(scale)
                                    .clip(CircleShape)
                                    .background(Orange.copy(alpha = 0.2f)),
                                contentAlignment = Alignment.Center
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(64.dp)
                                        .clip(CircleShape)
                                        .background(Orange),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(Icons.Rounded.Mic, null, tint = TextPrimary, modifier = Modifier.size(32.dp))
                                }
                            }

                            Spacer(Modifier.height(24.dp))
                            Text("در حال شنیدن آهنگ در پس‌زمینه...", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(4.dp))
                            Text("لطفاً میکروفون را به سمت منبع پخش صدا بگیرید", color = TextSecondary, fontSize = 12.sp)
                        }
                    }

                    // Shown between the end of recording and the arrival of the server response.
                    ShazamState.PROCESSING -> {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.padding(vertical = 32.dp)
                        ) {
                            CircularProgressIndicator(color = Orange, modifier = Modifier.size(48.dp))
                            Spacer(Modifier.height(16.dp))
                            Text("در حال مقایسه الگوهای فرکانسی در سرور...", color = TextPrimary, fontSize = 14.sp)
                        }
                    }

                    // Renders only when a track is stored; if recognizedTrack is null, this state
                    // draws an empty area.
                    ShazamState.SUCCESS -> {
                        recognizedTrack.value?.let { track ->
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // کارت نمایش مشخصات آهنگ
                                GlideImage(
                                    model = if (track.artworkUrl.isNullOrEmpty()) "https://images.example/music_placeholder.jpg" else ApiClient.absolute(track.artworkUrl),
                                    contentDescription = track.title,
                                    failure = placeholder(R.drawable.radio),
                                    loading = placeholder(R.drawable.radio),
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier
                                        .size(160.dp)
                                        .clip(RoundedCornerShape(16.dp))
                                        .background(Color.DarkGray),
                                )

                                Spacer(Modifier.height(16.dp))

                                // A missing title or artist falls back to fixed placeholder text,
                                // and both lines are cut to a single line ending with an ellipsis.
                                Text(
                                    text = track.title ?: "عنوان نامشخص",
                                    color = TextPrimary,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    text = track.artist ?: "هنرمند نامشخص",
                                    color = TextSecondary,
                                    fontSize = 14.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )

                                Spacer(Modifier.height(24.dp))

                                // Plays the track in the app's player and closes the sheet.
                                Button(
                                    onClick = {
                                        RadioPlayer.select(track.toStation())
                                        onDismiss()
                                    },
                                    colors = ButtonDefaults.buttonColors(containerColor = Orange),
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(12.dp),
                                    content = ShazamBottomSheetSlots.playInRadioButtonContent
                                )
                                // Gap after the play button, placed before the optional
                                // stream-link button.
                                Spacer(Modifier.height(10.dp))

                                // دکمه پخش/خرید
                                if (!track.streamUrl.isNullOrBlank()) {
                                    // Added only when the track has a non-blank stream link, so
                                    // the column is shorter for tracks without one.
                                    Button(
                                        onClick = {
                                            try {
                                                // The link is made absolute by ApiClient.absolute
                                                // and opened with ACTION_VIEW. If absolute returns
                                                // null, the !! throws. That exception, like an
                                                // ActivityNotFoundException when no app can open the
                                                // link, is caught and shown as a toast.
                                                context.startActivity(
                                                    Intent(Intent.ACTION_VIEW, ApiClient.absolute(track.streamUrl)!!.toUri())
                                                )
                                            } catch (_: Exception) {
                                                Toast.makeText(context, "خطا در باز کردن لینک", Toast.LENGTH_SHORT).show()
                                            }
                                        },
                                        colors = ButtonDefaults.buttonColors(containerColor = Orange),
                                        modifier = Modifier.fillMaxWidth(),
                                        shape = RoundedCornerShape(12.dp)
                                    ) {
                                        Text(
                                            text = "خرید / پخش آنلاین",
                                            color = TextPrimary,
                                            fontWeight = FontWeight.Bold,
                                            fontSize = 14.sp
                                        )
                                    }
                                    // Spacing that belongs to the optional button, so it
                                    // disappears together with it.
                                    Spacer(Modifier.height(10.dp))
                                }

                                // دکمه بازگشت / شناسایی مجدد
                                OutlinedButton(
                                    onClick = { shazamState = ShazamState.LISTENING },
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(12.dp)
                                ) {
                                    // Tapping this sets LISTENING, which the LaunchedEffect turns
                                    // into a new recording after the old track is cleared.
                                    Text("شناسایی مجدد", color = TextPrimary, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                }
                            }
                        }
                    }

                    ShazamState.ERROR -> {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            modifier = Modifier.padding(vertical = 24.dp)
                        ) {
                            Icon(Icons.Rounded.ErrorOutline, null, tint = Orange, modifier = Modifier.size(64.dp))
                            Spacer(Modifier.height(16.dp))
                            // errorMessage is filled by the permission callback, by the server
                            // message, or by the exception text; null falls back to a generic
                            // line.
                            Text(errorMessage.value ?: "خطا در شناسایی آهنگ", color = TextPrimary, fontSize = 14.sp, textAlign = TextAlign.Center)
                            Spacer(Modifier.height(24.dp))
                            // Retrying goes through the same path as the first attempt: the state
                            // becomes LISTENING and the effect records again, including the
                            // permission re-check.
                            Button(
                                onClick = { shazamState = ShazamState.LISTENING },
                                colors = ButtonDefaults.buttonColors(containerColor = Orange),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Text("تلاش مجدد", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }

                    // Nothing in this composable assigns IDLE, so this branch only keeps the when
                    // exhaustive and draws nothing.
                    ShazamState.IDLE -> {
                        // نیازی به نمایش خاصی ندارد
                    }
                }
            }
        }
    }
}
