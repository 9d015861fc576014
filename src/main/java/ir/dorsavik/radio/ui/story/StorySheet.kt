/*
 * Builds a full-screen sheet where the user picks a span of the current track's lyrics and starts
 * rendering a story video from it. StorySheet watches the player's current station and reloads
 * lyrics on the IO dispatcher whenever the track changes. It keeps the chosen start and end line
 * indices in state, and LineSelectorBox reports each new pick back through onSelect.
 * calculateDuration turns the selection into seconds for the badge and for rendering. The generate
 * button passes the state holders themselves to renderStoryVideo, so progress, the busy flag and
 * the result file are shared with this screen, and a non-null file swaps the sheet to
 * StoryResultSheet.
 */
package ir.dorsavik.radio.ui.story

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MusicOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.LyricsData
import ir.dorsavik.radio.data.models.LyricsLine
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.Background
import ir.dorsavik.radio.ui.theme.ensureReadableAccent
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

/**
 * Top-level sheet; onDismiss closes it from the header icon and is also handed to the result
 * screen. All state is remembered before the early return below, so it survives while the result
 * screen is shown.
 */
@Composable
fun StorySheet(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // Coroutines launched from this scope belong to this composition and are cancelled if the
    // sheet leaves it, which includes any render started from the button.
    val scope = rememberCoroutineScope()
    val colors = LocalDynamicColors.current
    // Keyed on the Accent, so the readability adjustment runs again only when the Accent colour
    // changes.
    val readableAccent = remember(colors.accent) { colors.accent.ensureReadableAccent() }
    val currentStation by RadioPlayer.currentStation.collectAsStateWithLifecycle()
    // Kept as a State object rather than a delegated value so the render code receives the holder
    // and reads the live flag itself, not a value fixed at this recomposition.
    val isLiveState = RadioPlayer.isLive.collectAsStateWithLifecycle()

    var lyrics by remember { mutableStateOf<LyricsData?>(null) }
    var isLoadingLyrics by remember { mutableStateOf(false) }
    var lyricsError by remember { mutableStateOf<String?>(null) }
    val startIndexState = remember { mutableIntStateOf(0) }
    var startIndex by startIndexState
    val endIndexState = remember { mutableIntStateOf(0) }
    var endIndex by endIndexState
    // Start, end, generating, progress and result are declared as explicit holders because these
    // exact objects are passed to renderStoryVideo; the delegated vars let the UI read and write
    // the same values.
    val isGeneratingState = remember { mutableStateOf(false) }
    var isGenerating by isGeneratingState
    val generationProgressState = remember { mutableFloatStateOf(0f) }
    var generationProgress by generationProgressState
    val videoResultState = remember { mutableStateOf<File?>(null) }
    var videoResult by videoResultState

    // Show result screen
    if (videoResult != null) {
        // Clearing the file brings the picker back. The LaunchedEffect below then re-enters
        // composition and runs again, so lyrics are fetched anew and the range resets to the first
        // lines.
        StoryResultSheet(videoFile = videoResult!!, onDismiss = onDismiss) {
            videoResult = null
        }
        return
    }

    // The track id and the display title together form the effect key, so a change in either
    // restarts the fetch; id 42 with title A gives "42|A", and no station gives "null|null".
    val trackKey = "${currentStation?.currentTrackId}|${currentStation?.displayTrackTitle}"

    LaunchedEffect(trackKey) {
        // With no station, nothing is reset, so any lyrics, error and indices from before stay as
        // they were.
        val station = currentStation ?: return@LaunchedEffect
        isLoadingLyrics = true
        lyricsError = null
        // fetchLyrics returns a Result, and its payload's data field holds the LyricsData that may
        // be null; the network work is kept off the main thread.
        val result = withContext(Dispatchers.IO) { fetchLyrics(station) }
        isLoadingLyrics = false
        result.onSuccess { data ->
            lyrics = data.data
            val lines = data.data?.lines ?: emptyList()
            // The range is reset only when lines exist: 12 lines give 0..4 and 3 lines give 0..2.
            // With an empty list the old indices stay, and the no-lyrics branch is shown instead.
            if (lines.isNotEmpty()) {
                startIndex = 0
                endIndex = min(lines.size - 1, 4)
            }
        }
        // The earlier track's lyrics go, so the failure shows instead of them.
        result.onFailure { lyrics = null; lyricsError = ApiClient.errorMessage(it) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .padding(horizontal = 20.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    "استوری هوشمند ✨",
                    color = TextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "ویدیوی استوری با شعر و موسیقی هماهنگ",
                    color = TextSecondary,
                    fontSize = 12.sp
                )
            }
            IconButton(onClick = onDismiss) {
                Icon(Icons.Filled.Close, contentDescription = "بستن", tint = TextSecondary)
            }
        }

        Spacer(Modifier.height(8.dp))

        // Content
        val lines = lyrics?.lines ?: emptyList()

        // Loading wins over every other branch, so lyrics already held are hidden until the new
        // fetch finishes.
        if (isLoadingLyrics) {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(modifier = Modifier.size(36.dp), color = Accent)
                    Spacer(Modifier.height(14.dp))
                    Text("در حال دریافت شعر و زمان\u200cبندی ترانه...", color = TextSecondary, fontSize = 13.sp)
                }
            }
        } else if (lyrics?.found == true && lines.isNotEmpty()) {
            // Recomputed on every recomposition from the current indices; the same value is shown
            // in the badge and passed to the render at click time.
            val duration = calculateDuration(lines, startIndex, endIndex)

            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Line range selector
                Text("انتخاب بازه شعر:", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)

                // A start picked after the current end pushes the end to three lines past it,
                // capped at the last line: with 20 lines, end 2 and start 6, the end becomes 9. An
                // end picked before the start pulls the start down to it. Either way, start stays
                // at or below end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // From line
                    LineSelectorBox(
                        title = "از خط",
                        selectedLine = startIndex, lines = lines,
                        onSelect = { idx -> startIndex = idx; if (endIndex < idx) endIndex = min(lines.size - 1, idx + 3) },
                        modifier = Modifier.weight(1f)
                    )

                    // To line
                    LineSelectorBox(
                        title = "تا خط",
                        selectedLine = endIndex, lines = lines,
                        onSelect = { idx -> endIndex = idx; if (startIndex > idx) startIndex = idx },
                        modifier = Modifier.weight(1f)
                    )
                }

                // Duration badge
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White.copy(alpha = 0.05f), RoundedCornerShape(12.dp))
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("مدت ویدیوی تولیدی:", color = TextSecondary, fontSize = 13.sp)
                        // toInt truncates, so 7.9 seconds shows as 7.
                        Text("${duration.toInt()} ثانیه", color = Accent, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // Preview
                Text("پیش\u200cنمایش خطوط انتخابی:", color = TextSecondary, fontSize = 12.sp)
                val selectedContent = lines.subList(
                    startIndex.coerceIn(0, lines.size - 1),
                    min(lines.size, endIndex + 1)
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White.copy(alpha = 0.04f))
                        .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(14.dp))
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    selectedContent.forEachIndexed { idx, line ->
                        Column {
                            Text(
                                "${startIndex + idx + 1}. ${line.text ?: ""}",
                                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium
                            )
                            // Translations appear only when they are non-blank, tinted with the
                            // readability-adjusted accent.
                            if (!line.translation.isNullOrBlank()) {
                                Text(line.translation, color = readableAccent.copy(alpha = 0.9f), fontSize = 11.sp)
                            }
                        }
                    }
                }

                Spacer(Modifier.height(14.dp))

                // Generate button & progress
                if (isGenerating) {
                    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        LinearProgressIndicator(
                            progress = { generationProgress }, modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                            color = Accent, trackColor = Color.White.copy(alpha = 0.12f)
                        )
                        Spacer(Modifier.height(10.dp))
                        // Progress is a fraction where 1 means done; 0.37 shows as 37% and fills
                        // 37% of the bar.
                        Text("در حال ساخت ویدیو... ${(generationProgress * 100).toInt()}%", color = TextPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        Text("رندر فریم\u200cها و میکس آهنگ، لطفاً منتظر بمانید", color = TextSecondary, fontSize = 11.sp)
                    }
                } else {
                    // The button is replaced by the progress view while generating, so it cannot
                    // be pressed again mid-render. With no station the click does nothing. The
                    // flag and progress are set before launching so the UI switches at once.
                    Button(
                        onClick = {
                            val station = currentStation ?: return@Button
                            isGenerating = true
                            generationProgress = 0f
                            scope.launch {
                                // Lines, colours and duration are captured as values at click
                                // time, while the index, progress, busy and result holders are
                                // passed live, so what the render writes to them shows here.
                                renderStoryVideo(
                                    station, lines, colors, readableAccent, duration, context,
                                    isLiveState, startIndexState, endIndexState, generationProgressState,
                                    isGeneratingState, videoResultState
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(52.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Accent)
                    ) {
                        Text("✨ آماده‌سازی ویدیو", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Color.White)
                    }
                }
            }
        } else {
            // No lyrics
            Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                // Reached when lyrics are not found, have no lines, or failed to load; a failure
                // message replaces the default hint below.
                Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.MusicOff, contentDescription = null, modifier = Modifier.size(48.dp), tint = TextTertiary)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "شعر همگام برای این آهنگ یافت نشد",
                        color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        lyricsError ?: "برای ساخت ویدیوی استوری هوشمند، نیاز به شعر ثبت\u200cشده است. می\u200cتوانید قطعه دیگری را انتخاب کنید.",
                        color = TextSecondary, fontSize = 13.sp, textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

/**
 * Shows the chosen line compactly and opens a dialog listing all lines. The dialog flag is created
 * as a holder so LineSelectorItem gets the same object that the cancel button and outside-tap
 * dismissal write to.
 */
@Composable
private fun LineSelectorBox(
    title: String,
    selectedLine: Int,
    lines: List<LyricsLine>,
    modifier: Modifier = Modifier,
    onSelect: (Int) -> Unit
) {
    val showDialogState = remember { mutableStateOf(false) }
    var showDialog by showDialogState
    // An index outside the list gives empty text instead of throwing.
    val lineText = lines.getOrNull(selectedLine)?.text ?: ""
    // Text longer than 24 characters is cut to 22 plus an ellipsis, so a 30-character line shows
    // 23 characters; the Text below still ellipsizes if even that does not fit.
    val truncatedText = if (lineText.length > 24) lineText.take(22) + "\u2026" else lineText

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.08f))
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
            .clickable { showDialog = true }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column {
            Text(title, color = TextSecondary, fontSize = 11.sp)
            Spacer(Modifier.height(2.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shown 1-based, matching the preview numbering.
                Text(
                    "${selectedLine + 1}) $truncatedText",
                    color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                Icon(
                    Icons.Filled.ArrowDropDown, contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = TextSecondary
                )
            }
        }
    }

    if (showDialog) {
        // The confirm slot holds an empty zero-size text with a no-op click, so the dialog is
        // closed through the cancel button or onDismissRequest.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = {
                Text("انتخاب $title", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            },
            text = {
                LazyColumn(modifier = Modifier.fillMaxWidth().height(300.dp)) {
                    // Receives the lines, the current index, the caller's onSelect and the dialog
                    // holder, and is called inside the LazyColumn content.
                    LineSelectorItem(lines, selectedLine, onSelect, showDialogState)
                }
            },
            confirmButton = { TextButton(onClick = {}) { Text("", fontSize=0.sp) } },
            dismissButton = {
                Button(
                    onClick = { showDialog = false },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White.copy(alpha = 0.1f))
                ) {
                    Text("انصراف", fontSize = 12.sp, color = Color.White)
                }
            },
            containerColor = Color(0xFF1E1E24)
        )
    }
}

/**
 * Clamps start into 0..size-1 and end into start..size-1, so any pair of indices is accepted. An
 * empty list yields subList(0, 0), which takes the 15-second return.
 */
private fun calculateDuration(lines: List<LyricsLine>, start: Int, end: Int): Double {
    val s = start.coerceIn(0, max(0, lines.size - 1))
    val e = end.coerceIn(s, max(s, lines.size - 1))
    val sub = lines.subList(s, min(lines.size, e + 1))

    if (sub.isEmpty()) return 15.0

    // Without timing on every selected line the duration falls back to 15 seconds
    val allTimed = sub.all { it.time != null }
    return if (!allTimed) {
        15.0
    } else {
        // The span runs from the first line's time to one second past the last line's time,
        // limited to 3..60 seconds: times 12.0 and 19.5 give 8.5, a single line gives 1.0 raised
        // to 3, and an 80-second span is cut to 60.
        val firstTime = sub.first().time ?: 0.0
        val lastTime = sub.last().time ?: firstTime
        (lastTime - firstTime + 1.0).coerceIn(3.0, 60.0)
    }
}
