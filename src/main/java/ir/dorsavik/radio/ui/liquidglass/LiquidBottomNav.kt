/*
 * Draws a floating glass bottom navigation bar with three tabs and a jelly-like highlight
 * "droplet" that slides between them. The droplet's place is a fractional tab index held in an
 * Animatable. It is moved by three things: taps, horizontal drags, and changes to selectedTabIndex
 * coming from the caller. A drag moves the droplet directly with the finger. On release it
 * projects the drag velocity ahead, rounds to the nearest tab and reports it through
 * onTabSelected. Press progress and drag velocity drive the droplet's scale, shadow and tint, and
 * each tab's icon and label grow and take the accent color as the droplet nears them.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.chrisbanes.haze.HazeState
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.common.AppHaptics
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.hazeGlass
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * selectedTabIndex is the source of truth. Taps and drags only report a new index through
 * onTabSelected, and a drag release that lands on a different tab leaves the droplet between tabs
 * until the caller passes that index back. hazeState may be null and is handed unchanged to
 * hazeGlass for the dock body. haptics fires on taps and on drags that change the tab.
 */
@Composable
fun LiquidBottomNavBar(
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    hazeState: HazeState?,
    haptics: AppHaptics,
    modifier: Modifier = Modifier
) {
    // Animating the accent lets a theme color change fade in with a spring rather than jump, for
    // the shadow, tint and active label color alike.
    val colors = LocalDynamicColors.current
    val activeColor by animateColorAsState(
        targetValue = colors.accent,
        animationSpec = spring(stiffness = 350f),
        label = "activeColor"
    )
    // lang is only used as the remember key below, so the tab titles are rebuilt from
    // LanguageStore.strings whenever the language changes.
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    // Decides the sign of drag deltas and of the release projection. The offset and Row below are
    // start-relative, so index 0 sits at the start edge in both directions.
    val isLtr = LocalLayoutDirection.current == LayoutDirection.Ltr

    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    
    // Each item's index must equal its position in the list, because the Row places tabs in list
    // order while the droplet and the click callback use item.index.
    val tabs = remember(lang) {
        listOf(
            NavTabItem(0, LanguageStore.strings.navHome, Icons.Filled.Home),
            NavTabItem(1, LanguageStore.strings.navSearch, Icons.Filled.Search),
            NavTabItem(2, LanguageStore.strings.navLibrary, Icons.Filled.LibraryMusic)
        )
    }
    // Always 3 here. It divides the usable width and bounds every position clamp, so it must not
    // be zero.
    val itemsCount = tabs.size
    
    // Animatable tab position index (can be fractional during dragging)
    val tabPosition = remember { Animatable(selectedTabIndex.toFloat()) }

    // Press progress and drag velocity driving the droplet's look
    val squashStretchAnim = remember { Animatable(0f) }
    // Signed horizontal pointer speed in px/s. It is snapped on every move and sprung back to 0 on
    // release or cancel, so the stretch relaxes smoothly.
    val velocityAnim = remember { Animatable(0f) }

    // Dragging gesture tracker states
    var isDragging by remember { mutableStateOf(false) }
    // Holds the raw velocity from the latest move, so onDragEnd reads it at once instead of
    // velocityAnim, whose snap runs in a launched coroutine and may lag.
    val dragVelocityPxPerSec = remember { mutableFloatStateOf(0f) }
    // Reused across gestures and reset at each drag start, so samples from an earlier drag never
    // mix into the next one's velocity.
    val velocityTracker = remember { VelocityTracker() }

    // Follow external selection changes unless the user is dragging
    LaunchedEffect(selectedTabIndex) {
        // Skips the animation only when the position is already headed to exactly this index; a
        // drag release leaves it between tabs, and this moves it on. isDragging is read only when
        // the effect starts, so a selection change during a drag leaves the droplet under the
        // finger.
        if (!isDragging && tabPosition.targetValue != selectedTabIndex.toFloat()) {
            // The spring with dampingRatio 0.75 and stiffness 420 gives a slight overshoot. The
            // same spring is used for every droplet move below, so taps, drags and external
            // changes all settle alike.
            tabPosition.animateTo(
                targetValue = selectedTabIndex.toFloat(),
                animationSpec = spring(dampingRatio = 0.75f, stiffness = 420f)
            )
        }
    }

    // Radii are half the heights used below (62 dp dock, 54 dp droplet), which gives fully rounded
    // ends. The droplet height is 62 minus twice the 4 dp padding.
    val dockShape = RoundedCornerShape(31.dp)
    val pillShape = RoundedCornerShape(27.dp)
    val containerPaddingDp = 4.dp

    // constraints.maxWidth seen inside is the width after the 20 dp horizontal padding, in pixels.
    BoxWithConstraints(
        modifier = modifier
            .padding(horizontal = 20.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        val containerPaddingPx = with(density) { containerPaddingDp.toPx() }
        // Example: a 1000 px wide box with 4 dp = 10 px padding gives (1000 − 20) / 3 ≈ 326.7 px
        // per tab. The droplet width and every px-to-index conversion rely on this matching the
        // weighted Row cells.
        val tabWidthPx = (constraints.maxWidth - (containerPaddingPx * 2)) / itemsCount
        val tabWidthDp = with(density) { tabWidthPx.toDp() }

        // Current animation values
        val pressProgress = squashStretchAnim.value
        // Both values are read during composition, so each snap or animation frame recomposes and
        // recomputes the scales and colors below.
        val velocityPxPerSec = velocityAnim.value
        
        // Calculate elegant jelly-droplet squash & stretch values
        val velocityFraction = (velocityPxPerSec / 1800f).coerceIn(-0.25f, 0.25f)
        // The fraction is capped at ±0.25, so scaleX stays between 1 and 1.03. Example: 900 px/s
        // gives 0.5, capped to 0.25, so scaleX = 1.03. Any speed of 450 px/s or more already hits
        // the cap.
        val scaleX = (1f + (kotlin.math.abs(velocityFraction) * 0.12f)).coerceIn(0.96f, 1.12f)
        // With the same cap, scaleY stays between 0.985 and 1, so the droplet flattens slightly
        // while it widens.
        val scaleY = (1f - (kotlin.math.abs(velocityFraction) * 0.06f)).coerceIn(0.96f, 1.04f)
        
        // Indicator horizontal offset
        val currentTabFloat = tabPosition.value.coerceIn(0f, (itemsCount - 1).toFloat())
        // Example: a position of 2 with 326.7 px tabs gives a 653 px shift from the start edge of
        // the padded area.
        val indicatorTranslateXPx = currentTabFloat * tabWidthPx

        // Gesture Interaction container overlay
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(62.dp)
                // 1. GESTURES: Fluid scrubbing drag with velocity tracking
                .pointerInput(tabWidthPx, isLtr, itemsCount, selectedTabIndex) {
                    // The gesture restarts whenever tab width, direction, tab count or selection
                    // change, so the lambdas never use a stale width or selected tab.
                    detectDragGestures(
                        onDragStart = {
                            isDragging = true
                            velocityTracker.resetTracking()
                            coroutineScope.launch { squashStretchAnim.animateTo(1f, spring(Spring.DampingRatioNoBouncy, Spring.StiffnessHigh)) }
                        },
                        onDrag = { change, dragAmount ->
                            val maxPixel = tabWidthPx * (itemsCount - 1)
                            val currentP = tabPosition.value * tabWidthPx
                            val deltaLTR = if (isLtr) dragAmount.x else -dragAmount.x
                            val newPosPx = (currentP + deltaLTR).coerceIn(0f, maxPixel)
                            
                            // Snapping track position directly
                            coroutineScope.launch {
                                // snapTo is used instead of animateTo so the droplet tracks the
                                // finger without lag. It also cancels any spring still running on
                                // tabPosition.
                                tabPosition.snapTo(newPosPx / tabWidthPx)
                            }

                            // Track drag velocity
                            velocityTracker.addPosition(
                                timeMillis = change.uptimeMillis,
                                position = change.position
                            )
                            dragVelocityPxPerSec.floatValue = velocityTracker.calculateVelocity().x
                            coroutineScope.launch {
                                // The velocity only shapes the look during the drag. The snap to
                                // the nearest tab uses dragVelocityPxPerSec instead.
                                velocityAnim.snapTo(dragVelocityPxPerSec.floatValue)
                            }
                        },
                        onDragEnd = {
                            isDragging = false
                            val releaseVelocity = dragVelocityPxPerSec.floatValue
                            val maxPixel = tabWidthPx * (itemsCount - 1)
                            val currentPositionPx = tabPosition.value * tabWidthPx

                            // 250ms future prediction: projectedPosition = current + velocity * 0.25s
                            val projectedLTRPosition = if (isLtr) {
                                // Example, LTR with 326.7 px tabs: position 1.2 (≈392 px) released
                                // at 1200 px/s projects to 392 + 300 = 692 px. That is ≈2.12 tabs,
                                // which rounds to tab 2. A slow release at 0 px/s simply rounds
                                // the current position.
                                currentPositionPx + (releaseVelocity * 0.25f)
                            } else {
                                // Velocity is measured in screen x, so in RTL a rightward fling
                                // moves toward lower indices, and the projection is subtracted.
                                currentPositionPx - (releaseVelocity * 0.25f)
                            }
                            
                            val clampedProjection = projectedLTRPosition.coerceIn(0f, maxPixel)
                            // Snap to the nearest index
                            val nearestIndex = (clampedProjection / tabWidthPx).roundToInt().coerceIn(0, itemsCount - 1)

                            if (nearestIndex != selectedTabIndex) {
                                // Only reports the choice. The droplet stays where the finger left
                                // it until selectedTabIndex changes and the effect above animates
                                // it to the new tab.
                                onTabSelected(nearestIndex)
                                haptics.lightClick()
                            } else {
                                // Selection unchanged, return to the current tab
                                coroutineScope.launch {
                                    // Needed because the effect keyed on selectedTabIndex does not
                                    // restart when the index is unchanged. Without this, the
                                    // droplet would stay between tabs.
                                    tabPosition.animateTo(
                                        targetValue = selectedTabIndex.toFloat(),
                                        animationSpec = spring(dampingRatio = 0.75f, stiffness = 420f)
                                    )
                                }
                            }
                            
                            coroutineScope.launch { squashStretchAnim.animateTo(0f, spring(Spring.DampingRatioNoBouncy, Spring.StiffnessHigh)) }
                            coroutineScope.launch { velocityAnim.animateTo(0f, spring(Spring.DampingRatioNoBouncy, Spring.StiffnessMedium)) }
                        },
                        onDragCancel = {
                            isDragging = false
                            coroutineScope.launch {
                                // Slide back and squash release run in one coroutine, so the
                                // squash is released only after the slide has finished. The
                                // velocity relaxes in parallel.
                                tabPosition.animateTo(
                                    targetValue = selectedTabIndex.toFloat(),
                                    animationSpec = spring(dampingRatio = 0.75f, stiffness = 420f)
                                )
                                // Brings press progress back to 0, which returns the droplet's
                                // shadow, tint and edge brightness to their resting values.
                                squashStretchAnim.animateTo(0f, spring(Spring.DampingRatioNoBouncy, Spring.StiffnessHigh))
                            }
                            coroutineScope.launch { velocityAnim.animateTo(0f, spring(Spring.DampingRatioNoBouncy, Spring.StiffnessMedium)) }
                        }
                    )
                },
            contentAlignment = Alignment.CenterStart
        ) {
            // LAYER 3: NAV BAR CARRIER GLASS BODY
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    // Drop shadow
                    .shadow(
                        elevation = 16.dp,
                        shape = dockShape,
                        ambientColor = Color.Black.copy(alpha = 0.45f),
                        spotColor = activeColor.copy(alpha = 0.2f)
                    )
                    .hazeGlass(hazeState, dockShape, blurRadius = 24.dp, fallbackColor = Color.Transparent)
                    .clip(dockShape)
                    .background(Color.White.copy(alpha = 0.08f), dockShape)
                    // Top highlight gradient
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.White.copy(alpha = 0.20f),
                                Color.White.copy(alpha = 0.03f),
                                Color.Transparent
                            )
                        ),
                        shape = dockShape
                    )
                    .border(
                        width = 1.dp,
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.White.copy(alpha = 0.40f),
                                Color.White.copy(alpha = 0.08f),
                                Color.Transparent
                            )
                        ),
                        shape = dockShape
                    )
            )

            // LAYER 2: ANIMATED JELLY DROPLET INDICATOR SHARD
            Box(
                modifier = Modifier
                    .padding(containerPaddingDp)
                    // Shift the droplet by the current tab position
                    .offset { IntOffset(indicatorTranslateXPx.roundToInt(), 0) }
                    .width(tabWidthDp)
                    .height(54.dp)
                    // Squash & stretch scaling
                    .graphicsLayer {
                        // The scales are applied in graphicsLayer, so the droplet is drawn larger
                        // or smaller without a new layout. With a center origin it grows evenly on
                        // both sides of its tab.
                        this.scaleX = scaleX
                        this.scaleY = scaleY
                        this.transformOrigin = TransformOrigin.Center
                    }
                    // Floating Droplet Shadow
                    .shadow(
                        elevation = androidx.compose.ui.util.lerp(4f, 10f, pressProgress).dp,
                        shape = pillShape,
                        ambientColor = Color.Black.copy(alpha = 0.35f),
                        spotColor = activeColor.copy(alpha = androidx.compose.ui.util.lerp(0.25f, 0.45f, pressProgress))
                    )
                    .clip(pillShape)
                    // Smoked glass layers
                    // 1. Base smoked body
                    .background(Color.White.copy(alpha = androidx.compose.ui.util.lerp(0.12f, 0.06f, pressProgress)), pillShape)
                    // 2. Active color tint
                    .background(activeColor.copy(alpha = androidx.compose.ui.util.lerp(0.08f, 0.16f, pressProgress)), pillShape)
                    // 3. Specular highlight gradient
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.White.copy(alpha = androidx.compose.ui.util.lerp(0.26f, 0.40f, pressProgress)),
                                Color.White.copy(alpha = 0.02f),
                                Color.Transparent,
                                Color.Black.copy(alpha = androidx.compose.ui.util.lerp(0.04f, 0.12f, pressProgress))
                            )
                        ),
                        pillShape
                    )
                    // 4. Sharp inner radial center refraction
                    .background(
                        Brush.radialGradient(
                            colors = listOf(
                                Color.White.copy(alpha = androidx.compose.ui.util.lerp(0.25f, 0.40f, pressProgress)),
                                Color.Transparent
                            ),
                            center = Offset(tabWidthPx / 2f, with(density) { 10.dp.toPx() }),
                            radius = with(density) { 32.dp.toPx() }
                        ),
                        pillShape
                    )
                    // Light highlight edging
                    .border(
                        width = 1.dp,
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.White.copy(alpha = androidx.compose.ui.util.lerp(0.60f, 0.85f, pressProgress)),
                                Color.White.copy(alpha = 0.12f),
                                Color.White.copy(alpha = androidx.compose.ui.util.lerp(0.18f, 0.35f, pressProgress))
                            )
                        ),
                        shape = pillShape
                    )
            )

            // LAYER 1: ICONS & TYPOGRAPHY CONTENT GRID
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(containerPaddingDp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The Row has the same 4 dp padding as the droplet, and weight(1f) gives each cell
                // tabWidthPx. This keeps icons centered under the droplet at whole-number
                // positions.
                tabs.forEach { item ->
                    val tabIdx = item.index
                    
                    // Closeness of the droplet to this tab, drives scale and color
                    val tabProgress = (1f - kotlin.math.abs(currentTabFloat - tabIdx)).coerceIn(0f, 1f)
                    // Ranges from 1 at a distance of one tab or more to 1.15 when the droplet is
                    // exactly on the tab.
                    val iconAndTextScale = androidx.compose.ui.util.lerp(1f, 1.15f, tabProgress)
                    // A tab counts as active while the droplet is within 0.55 of it. Near a
                    // midpoint, such as position 1.5, both neighbours are active at once.
                    val isActive = tabProgress > 0.45f
                    
                    // A source of its own per tab is passed so clickable can take indication =
                    // null. Tab count is fixed, so these remembers keep stable positions.
                    val interactionSource = remember { MutableInteractionSource() }
                    // The alpha lerp starts from a progress above 0.45, so active tabs use roughly
                    // 0.91 to 1 alpha of the accent.
                    val tabContentColor = if (isActive) {
                        activeColor.copy(alpha = androidx.compose.ui.util.lerp(0.85f, 1f, tabProgress))
                    } else {
                        Color.White.copy(alpha = 0.65f)
                    }

                    // Clipping to pillShape keeps the click area within the rounded shape of the
                    // cell.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(pillShape)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null // No ripple
                            ) {
                                // 1. Haptic feedback
                                haptics.lightClick()
                                
                                // 2. Switch selection
                                onTabSelected(tabIdx)
                                
                                // 3. Press squash, then move the droplet
                                coroutineScope.launch {
                                    // The press runs first: a bouncy squash to 1, a short hold,
                                    // then release. The droplet slides only after that. If the
                                    // caller feeds the index back first, the effect may already be
                                    // moving it; this later animateTo takes over with the same
                                    // target.
                                    squashStretchAnim.animateTo(1f, spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow))
                                    // The 80 ms hold keeps the pressed look visible before the
                                    // release starts.
                                    delay(80)
                                    squashStretchAnim.animateTo(0f, spring(Spring.DampingRatioNoBouncy, Spring.StiffnessMedium))
                                    // Targets the tapped tab directly, so the droplet ends there
                                    // even if the caller never updates selectedTabIndex.
                                    tabPosition.animateTo(
                                        targetValue = tabIdx.toFloat(),
                                        animationSpec = spring(dampingRatio = 0.75f, stiffness = 420f)
                                    )
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // Scaling in graphicsLayer enlarges icon and label together without
                        // changing the cell's measured size, so neighbouring tabs do not shift.
                        Column(
                            modifier = Modifier.graphicsLayer {
                                this.scaleX = iconAndTextScale
                                this.scaleY = iconAndTextScale
                            },
                            verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Icon and label share tabContentColor, so both fade between white and
                            // the accent as the droplet passes.
                            Icon(
                                imageVector = item.icon,
                                contentDescription = item.title,
                                modifier = Modifier.size(22.dp),
                                tint = tabContentColor
                            )
                            // Weight switches with isActive, so the label turns bold at the same
                            // 0.45 threshold where it takes the accent color.
                            Text(
                                text = item.title,
                                color = tabContentColor,
                                fontSize = 11.sp,
                                fontWeight = if (isActive) FontWeight.ExtraBold else FontWeight.Medium,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }
}
