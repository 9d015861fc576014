/*
 * Shows the current station's full player: a header, a swipeable cover, the title and artist, a
 * seek bar for on-demand tracks, the transport buttons, a row of actions and, on alternate
 * openings, an ad banner. Playback state comes from RadioPlayer's flows, transport buttons call
 * RadioPlayer directly, and navigation goes out through the caller's lambdas. The heart is not
 * observed; it is read again from AuthStore.favoritesStation when the track, a toggle counter or
 * the heart pop changes. StandardBanner requests a Tapsell banner inside a DisposableEffect and
 * hands its release to a disposer.
 */
package ir.dorsavik.radio.ui.player

import android.widget.FrameLayout
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Lyrics
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.R
import ir.dorsavik.radio.data.ArtistParser
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.common.ArtworkImage
import ir.dorsavik.radio.ui.common.formatTime
import ir.dorsavik.radio.ui.common.rememberAppHaptics
import ir.dorsavik.radio.ui.theme.FavoritePink
import ir.dorsavik.radio.ui.theme.GlassPill
import ir.dorsavik.radio.ui.theme.GlassSlider
import ir.dorsavik.radio.ui.theme.LiveRed
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary
import ir.tapsell.plus.TapsellPlus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Tapsell zone of the player's standard banner. */
private const val BANNER_ZONE_ID = "YOUR_TAPSELL_BANNER_ZONE_ID"

/** The full player of the current station, with its track controls, actions and banner. */
@Composable
fun FullPlayerScreen(
    onClose: () -> Unit,
    onOpenLyrics: () -> Unit,
    onOpenEqualizer: () -> Unit,
    onAddToPlaylist: () -> Unit,
    onRequireLogin: () -> Unit,
    onOpenStory: () -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenArtists: (List<String>, String?) -> Unit,
    onOpenSource: (Station) -> Unit,
) {
    val current by RadioPlayer.currentStation.collectAsStateWithLifecycle()
    val isPlaying by RadioPlayer.isPlaying.collectAsStateWithLifecycle()
    val isLive by RadioPlayer.isLive.collectAsStateWithLifecycle()
    val currentTime by RadioPlayer.currentTime.collectAsStateWithLifecycle()
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    // The English flag is taken from the collected language value and is passed to the Telegram
    // request.
    val isEn = lang == "en"
    val s = LanguageStore.strings
    val colors = LocalDynamicColors.current
    val haptics = rememberAppHaptics()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The pop state is shared with PlayerCover, whose double tap sets it.
    val showHeartPop = remember { mutableStateOf(false) }
    val telegramBusy = remember { mutableStateOf(false) }
    val telegramError = remember { mutableStateOf<String?>(null) }
    var favoriteBusy by remember { mutableStateOf(false) }
    // Bumped when a toggle ends, so the heart is read again from the refreshed favourites.
    var favoriteVersion by remember { mutableIntStateOf(0) }
    // Null while no drag is in progress; otherwise it holds the thumb position until release.
    var dragPosition by remember { mutableStateOf<Float?>(null) }
    val station = current
    // The current track's resolved id comes first, and the station's own current-track id is the
    // fallback.
    val trackId = station?.currentTrack?.resolvedTrackId ?: station?.currentTrackId
    // The favourites are not a flow, so these keys decide when the list is scanned again. A double
    // tap scans it when the pop turns on and again when it turns off.
    val isFavorite = remember(trackId, favoriteVersion, showHeartPop.value) {
        AuthStore.favoritesStation.tracks.orEmpty().any { it.resolvedTrackId == trackId }
    }

    // The double tap only sets the pop; it is reset here once shown.
    LaunchedEffect(showHeartPop.value) {
        if (showHeartPop.value) {
            // Setting the pop again while it is already true leaves the key unchanged, so the 900
            // ms wait does not restart.
            delay(900)
            showHeartPop.value = false
        }
    }

    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { haptics.lightClick(); onClose() }) {
                Icon(Icons.Filled.KeyboardArrowDown, s.close, tint = TextPrimary)
            }
            // The title block is clickable only while there is a station, and it opens that
            // station's source.
            Column(
                Modifier.weight(1f).clickable(enabled = station != null) { station?.let(onOpenSource) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(if (isLive) s.live else s.onDemand, color = if (isLive) LiveRed else TextTertiary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text(station?.displayName.orEmpty(), color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onClick = { haptics.lightClick(); onOpenEqualizer() }) {
                Icon(Icons.Filled.Tune, s.equalizer, tint = TextPrimary)
            }
        }

        PlayerCover(station, haptics, onRequireLogin, showHeartPop)

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(station?.displayTrackTitle.orEmpty(), color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                val artist = station?.displayArtist
                Text(
                    artist ?: station?.displayName.orEmpty(),
                    color = TextSecondary,
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    // One artist opens its page; several go to the picker.
                    modifier = Modifier.clickable(enabled = artist != null) {
                        // The track title is passed along with the artist to the parser and to the
                        // picker. A parse that yields no names does nothing.
                        val names = ArtistParser.parse(artist, station?.displayTrackTitle)
                        if (names.size == 1) onOpenArtist(names[0]) else if (names.size > 1) onOpenArtists(names, station?.displayTrackTitle)
                    },
                )
            }
            // A signed-out user is sent to login. Otherwise the action closure is built and
            // invoked on the spot. The first lambda sets the busy flag, and `!favoriteBusy` is
            // passed while a toggle is running. The last lambda clears the flag and bumps
            // favoriteVersion, which re-keys isFavorite.
            IconButton(onClick = {
                if (!AuthStore.isAuthed) onRequireLogin()
                else if (station != null) FavoriteClickAction(station, haptics, { favoriteBusy = true }, !favoriteBusy, {
                    favoriteBusy = false
                    favoriteVersion++
                })()
            }) {
                Icon(
                    if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = "Favorite",
                    tint = if (isFavorite) FavoritePink else TextPrimary,
                )
            }
        }

        // Only an on-demand track with a known length gets a position bar.
        val duration = station?.currentTrack?.duration?.takeIf { !isLive && it > 0 }?.toFloat()
        if (duration != null) {
            // During a drag the slider shows dragPosition, so player ticks of currentTime don't
            // pull the thumb back. The seek is sent once, on release, and then the drag is
            // cleared. The coercion keeps a time past the end in range: 185.3 s on a 180 s track
            // shows 180.
            GlassSlider(
                value = (dragPosition ?: currentTime.toFloat()).coerceIn(0f, duration),
                onValueChange = { dragPosition = it },
                onValueChangeFinished = {
                    dragPosition?.let { RadioPlayer.seek(it.toDouble()) }
                    dragPosition = null
                },
                valueRange = 0f..duration,
                modifier = Modifier.padding(top = 12.dp),
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(formatTime(currentTime), color = TextTertiary, fontSize = 11.sp)
                // The end label is the track's declared length, not a value reported by the
                // player.
                Text(formatTime(duration.toDouble()), color = TextTertiary, fontSize = 11.sp)
            }
        }

        Row(
            Modifier.fillMaxWidth().padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Previous and next are disabled for live streams and drawn grey to show it.
            IconButton(onClick = { haptics.mediumClick(); RadioPlayer.prevTrack() }, enabled = !isLive) {
                Icon(Icons.Filled.SkipPrevious, "Previous", Modifier.size(36.dp), tint = if (isLive) TextTertiary else TextPrimary)
            }
            // The play button's circle takes the dynamic accent colour, and the icon follows
            // isPlaying.
            Box(
                Modifier.size(72.dp).background(colors.accent, CircleShape)
                    .clickable { haptics.mediumClick(); RadioPlayer.togglePlayPause() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (isPlaying) "Pause" else "Play", Modifier.size(40.dp), tint = Color.White)
            }
            IconButton(onClick = { haptics.mediumClick(); RadioPlayer.nextTrack() }, enabled = !isLive) {
                Icon(Icons.Filled.SkipNext, "Next", Modifier.size(36.dp), tint = if (isLive) TextTertiary else TextPrimary)
            }
        }

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            PlayerAction(rememberVectorPainter(Icons.Filled.Lyrics), s.lyrics) { haptics.lightClick(); onOpenLyrics() }
            PlayerAction(rememberVectorPainter(Icons.AutoMirrored.Filled.PlaylistAdd), s.addToPlaylist) {
                haptics.lightClick()
                if (AuthStore.isAuthed) onAddToPlaylist() else onRequireLogin()
            }
            PlayerAction(rememberVectorPainter(Icons.Filled.AutoAwesome), s.story) { haptics.lightClick(); onOpenStory() }
            // The label turns to "…" while a request runs, and the busy check blocks a second
            // launch. The busy flag, the language flag, the context and the error state are all
            // handed to requestTelegramLink.
            PlayerAction(painterResource(R.drawable.ic_telegram), if (telegramBusy.value) "…" else s.download) {
                if (!AuthStore.isAuthed) onRequireLogin()
                else if (station != null && !telegramBusy.value) {
                    haptics.lightClick()
                    telegramBusy.value = true
                    telegramError.value = null
                    scope.launch { requestTelegramLink(station, telegramBusy, isEn, context, telegramError) }
                }
            }
        }
        // The request's error text is shown under the actions in a fixed light red.
        telegramError.value?.let { Text(it, color = Color(0xFFFF8A8F), fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp)) }

        // Every other opening of the player shows the banner, starting with the first.
        val bannerTurn = remember { AdTurnController.nextTurn() % 2 == 0 }
        // `remember` keeps this choice while the screen stays composed, so recompositions don't
        // take another turn from the counter.
        if (bannerTurn) StandardBanner(Modifier.padding(top = 16.dp))
    }
}

/** The cover: a swipe changes track, a double tap favourites it with a heart pop. */
@Composable
private fun PlayerCover(station: Station?, haptics: AppHaptics, onRequireLogin: () -> Unit, showHeartPop: MutableState<Boolean>) {
    // The cover's scope runs the drag and tap handlers' animations.
    val scope = rememberCoroutineScope()
    // A swipe has to travel 72 dp to count; at a density of 3 that is 216 px.
    val swipeThresholdPx = with(LocalDensity.current) { 72.dp.toPx() }
    // The drag offset is applied inside graphicsLayer, so moving the cover redraws it without a
    // new layout.
    val coverOffsetX = remember { Animatable(0f) }
    // One number sets both the cover's dp size and the size handed to the heart badge.
    val artSize = 300f
    Box(Modifier.padding(vertical = 20.dp).size(artSize.dp), contentAlignment = Alignment.Center) {
        // The drag detector is keyed to Unit and survives track changes. The tap detector is keyed
        // to the station, so it restarts with the current station captured.
        ArtworkImage(
            url = station?.currentTrackArtwork,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { translationX = coverOffsetX.value }
                .testTag("cover")
                .pointerInput(Unit) { detectCoverDrag(scope, coverOffsetX, swipeThresholdPx, haptics) }
                .pointerInput(station) { detectFavoriteTap(station, haptics, scope, onRequireLogin, showHeartPop) },
            cornerRadius = 24.dp,
        )
        AnimatedVisibility(
            visible = showHeartPop.value,
            modifier = Modifier.testTag("heart"),
            enter = scaleIn() + fadeIn(),
            exit = fadeOut(),
        ) { FavoriteBadgeContent(artSize)(this) }
    }
}

/**
 * A glass pill holding a small icon and a one-line label, with the whole pill as the click target.
 */
@Composable
private fun PlayerAction(icon: Painter, label: String, onClick: () -> Unit) {
    GlassPill(Modifier.clickable(onClick = onClick)) {
        Row(Modifier.padding(horizontal = 10.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, Modifier.size(16.dp), tint = TextPrimary)
            Text(label, color = TextPrimary, fontSize = 11.sp, maxLines = 1, modifier = Modifier.padding(start = 4.dp))
        }
    }
}

/** Tapsell's standard banner, requested once per composition and destroyed with it. */
@Composable
private fun StandardBanner(modifier: Modifier) {
    // With no hosting activity there is nothing to request a banner for, so nothing is drawn.
    val activity = LocalActivity.current ?: return
    var failed by remember { mutableStateOf(false) }
    val adShownState = remember { mutableStateOf(false) }
    val responseIdState = remember { mutableStateOf<String?>(null) }
    val containerRefState = remember { mutableStateOf<FrameLayout?>(null) }
    // The failure callback sets this flag; the next recomposition then drops the view and the
    // effect, and the effect's disposal runs.
    if (failed) return
    // The factory stores its FrameLayout for the callback to fill. The view stays 0 dp high until
    // a banner is shown, so there is no empty gap before it loads.
    AndroidView(
        factory = { FrameLayout(it).also { layout -> containerRefState.value = layout } },
        modifier = modifier.fillMaxWidth().height(if (adShownState.value) 50.dp else 0.dp),
    )
    DisposableEffect(activity) {
        // One mutable holder is shared by the request callback and the disposer for the active
        // response id.
        val activeResponseId = Ref.ObjectRef<String?>()
        TapsellPlus.requestStandardBannerAd(
            activity,
            BANNER_ZONE_ID,
            TapsellStandardBannerCallback(activity, { failed = true }, activeResponseId, responseIdState, containerRefState, adShownState),
        )
        // As the effect's last expression, the disposer is its DisposableEffectResult; it runs
        // when the banner leaves composition or the activity changes.
        TapsellBannerDisposer(activeResponseId, activity, responseIdState, containerRefState)
    }
}
