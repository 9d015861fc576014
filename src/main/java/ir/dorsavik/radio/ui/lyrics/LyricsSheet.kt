/*
 * Renders the lyrics panel for the station's current track and keeps its highlighted line in step
 * with playback. Language, station, live flag and player time arrive as collected flows from
 * LanguageStore and RadioPlayer. One keyed effect loads the lyrics whenever the track changes, and
 * a second effect recomputes the playback time in seconds every 400 ms. The active line index is
 * derived from that time and drives both the highlight and an automatic scroll. The body then
 * shows exactly one of four states: spinner, error box, empty message or the lyric list.
 */
package ir.dorsavik.radio.ui.lyrics

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.LyricsData
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.AppRadius
import ir.dorsavik.radio.ui.theme.BorderColor
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Lyrics content for the current track, following playback time and highlighting the active line. */
@Composable
fun LyricsSheet() {
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    // Any language value other than "en" selects the Persian strings, including an unset or
    // unknown code.
    val fa = lang != "en"
    val currentStation by RadioPlayer.currentStation.collectAsStateWithLifecycle()
    val isLive by RadioPlayer.isLive.collectAsStateWithLifecycle()
    val radioTime by RadioPlayer.currentTime.collectAsStateWithLifecycle()

    // These values are held with remember, so they reset when the sheet leaves composition and
    // reopens.
    var data by remember { mutableStateOf<LyricsData?>(null) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var time by remember { mutableStateOf(0.0) }
    val trackId = currentStation?.currentTrackId
    // The key joins the track id and the display title, so a change in either one starts a new
    // fetch. A null station gives the string "null|null", because string templates print null as
    // "null".
    val trackKey = "$trackId|${currentStation?.displayTrackTitle}"

    LaunchedEffect(trackKey) {
        // Without a station the effect ends here without making a request and without touching the
        // existing state.
        val st = currentStation ?: return@LaunchedEffect
        // State is cleared before the request so the spinner shows instead of the previous track's
        // lines.
        data = null; error = null; loading = true
        // The request runs on the IO dispatcher. fetchLyrics turns any thrown error into the
        // message shown below instead of crashing the sheet.
        val r = withContext(Dispatchers.IO) { fetchLyrics(st) }
        loading = false
        r.onSuccess { data = it.data }
        // The failure is turned into display text by ApiClient.errorMessage and takes the error
        // branch of the when below.
        r.onFailure { error = ApiClient.errorMessage(it) }
    }

    // This is the live-time anchor, reset when the track key changes and when the lyrics arrive
    // with the elapsed seconds of that moment. Live time is the reported elapsed seconds plus the
    // wall time since this moment. Example: 30 s elapsed and 2500 ms since the anchor give 32.5 s.
    val baseAt = remember(trackKey, data) { System.currentTimeMillis() }
    // This restarts whenever the track, the live flag or the loaded data changes. The loop runs
    // until the effect is cancelled. In non-live mode it copies the player's reported time, and
    // radioTime is read afresh on every tick. The 400 ms delay means the highlight can lag
    // playback by up to that amount.
    LaunchedEffect(trackKey, isLive, data) {
        while (true) {
            time = if (isLive) (data?.elapsedSeconds ?: RadioPlayer.baseElapsed) + (System.currentTimeMillis() - baseAt) / 1000.0
            else radioTime
            delay(400)
        }
    }

    val lines = data?.lines ?: emptyList()
    // Each line's time is compared with the current time, and a null time counts as 0.0. When no
    // line qualifies, indexOfLast gives -1, which is raised to 0. Example: with line times 0, 5
    // and 12 and a time of 7.3, the result is index 1.
    val activeIndex = remember(time, lines) { lines.indexOfLast { (it.time ?: 0.0) <= time }.coerceAtLeast(0) }
    val listState = rememberLazyListState()
    // The scroll runs only when the index changes and lines exist. runCatching swallows any
    // exception from the animated scroll, including the cancellation that happens when a new index
    // arrives mid-animation.
    LaunchedEffect(activeIndex) { if (lines.isNotEmpty()) runCatching { listState.animateScrollToItem(activeIndex.coerceAtLeast(0)) } }

    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)) {
        // drag handle
        Box(Modifier.align(Alignment.CenterHorizontally).size(36.dp, 4.dp).background(Color.White.copy(alpha = 0.18f), RoundedCornerShape(AppRadius.pill)))
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            ArtworkImage(url = currentStation?.currentTrackArtwork, modifier = Modifier.size(44.dp), cornerRadius = 10.dp)
            Column(Modifier.weight(1f).padding(horizontal = 11.dp)) {
                Text(currentStation?.displayTrackTitle ?: "", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text(currentStation?.displayArtist ?: "", color = TextTertiary, fontSize = 12.sp, maxLines = 1)
            }
            // The badge appears only when the loaded data reports synced as true. Null data hides
            // it.
            if (data?.synced == true) {
                Box(Modifier.clip(RoundedCornerShape(AppRadius.pill)).background(Accent.copy(alpha = 0.14f)).padding(horizontal = 9.dp, vertical = 5.dp)) {
                    Text(if (fa) "همگام" else "Synced", color = Accent, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        Box(Modifier.fillMaxWidth().height(1.dp).background(BorderColor))
        // The branch order gives loading priority over error and error priority over empty, so an
        // error shows only after loading finishes.
        when {
            loading -> Box(Modifier.fillMaxWidth().padding(36.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Accent, strokeWidth = 2.dp)
            }
            error != null -> Box(Modifier.fillMaxWidth().padding(top = 16.dp).clip(RoundedCornerShape(14.dp)).background(Color(0xFFFF5A5F).copy(alpha = 0.10f)).padding(14.dp)) {
                Text(error ?: "", color = Color(0xFFFF8A8F), fontSize = 13.sp)
            }
            lines.isEmpty() -> Column(Modifier.fillMaxWidth().padding(vertical = 32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(Modifier.size(56.dp).background(Color.White.copy(alpha = 0.06f), CircleShape), contentAlignment = Alignment.Center) { Text("♪", color = TextTertiary, fontSize = 24.sp) }
                Spacer(Modifier.height(10.dp))
                Text(if (fa) "متنی برای این آهنگ پیدا نشد" else "No lyrics found for this track", color = TextSecondary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text(if (fa) "بعداً دوباره امتحان کن" else "Try again later", color = TextTertiary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
            }
            else -> LazyColumn(state = listState, modifier = Modifier.padding(top = 8.dp)) {
                items(lines.size) { i ->
                    val on = i == activeIndex
                    val shape = RoundedCornerShape(12.dp)
                    // A line can be tapped only outside live mode and only if it has a timestamp.
                    // seekToLyricLine is called during composition, and the value it returns
                    // becomes the click handler.
                    val seekable = !isLive && lines[i].time != null
                    Text(
                        lines[i].text.orEmpty(),
                        color = if (on) Color.White else TextSecondary,
                        fontSize = if (on) 22.sp else 20.sp,
                        fontWeight = if (on) FontWeight.ExtraBold else FontWeight.Bold,
                        lineHeight = 32.sp,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 4.dp)
                            .clip(shape)
                            .background(if (on) Accent.copy(alpha = 0.12f) else Color.Transparent)
                            .border(if (on) 1.dp else 0.dp, if (on) Accent.copy(alpha = 0.22f) else Color.Transparent, shape)
                            .then(if (seekable) Modifier.clickable(onClick = seekToLyricLine(lines[i])) else Modifier)
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // The seek hint follows the non-live condition, but individual lines with a null time
        // still ignore taps.
        if (!isLive && lines.isNotEmpty()) {
            Text(
                if (fa) "روی هر خط بزن تا به اونجا بری" else "Tap any line to seek",
                color = TextTertiary, fontSize = 11.sp, modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 6.dp),
            )
        }
    }
}
