package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import dev.chrisbanes.haze.HazeState

import ir.dorsavik.radio.ui.theme.AppRadius
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.LocalHazeState

/**
 * Liquid Glass surface that blurs the content behind it using the shared haze state.
 *
 * @param content    Composable to place inside.
 */
@Composable
fun LiquidGlassSurface(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 24.dp,
    shape: Shape = RoundedCornerShape(cornerRadius),
    color: Color = Color(0xFF1E1E2A).copy(alpha = 0.65f),
    state: HazeState? = LocalHazeState.current,
    refractionHeight: Dp = 16.dp,
    refractionAmount: Dp = 18.dp,
    chromaticAberration: Boolean = true,
    shadowElevation: Dp = 20.dp,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit
) {
    // The haze state defaults to LocalHazeState, read at the call site.
    Box(
        modifier = modifier.liquidGlass(
            shape    = shape,
            tint     = color,
            refractionHeight = refractionHeight,
            refractionAmount = refractionAmount,
            chromaticAberration = chromaticAberration,
            shadowElevation = shadowElevation,
            hazeState = state
        ),
        contentAlignment = contentAlignment,
        content = content
    )
}

/**
 * Liquid Glass card.
 *
 * @param highlightAlpha  Strength of the white highlight at the top of the glass.
 * @param content    Composable to place inside.
 */
@Composable
fun LiquidGlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 20.dp,
    shape: Shape = RoundedCornerShape(cornerRadius),
    color: Color = Color.White.copy(alpha = 0.055f),
    state: HazeState? = null,
    highlightAlpha: Float = 0.16f,
    shadowElevation: Dp = 16.dp,
    content: @Composable BoxScope.() -> Unit
) {
    // Refraction height, amount and chromatic aberration are fixed here. The haze state
    // defaults to null rather than LocalHazeState, so callers must pass one explicitly.
    Box(
        modifier = modifier.liquidGlass(
            shape    = shape,
            tint     = color,
            refractionHeight = 12.dp,
            refractionAmount = 14.dp,
            chromaticAberration = false,
            highlightAlpha = highlightAlpha,
            shadowElevation = shadowElevation,
            hazeState = state
        ),
        contentAlignment = Alignment.TopStart,
        content = content
    )
}

/**
 * Liquid Glass pill with an animated selected state and an optional click handler.
 */
@Composable
fun LiquidGlassPill(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    color: Color = LocalDynamicColors.current.accent,
    backgroundColor: Color = Color.White.copy(alpha = 0.08f),
    onClick: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit
) {
    // When selected, the background is the accent at 24% alpha; the spring eases between that and
    // backgroundColor on each toggle.
    val bgColor by animateColorAsState(
        targetValue = if (selected) color.copy(alpha = 0.24f) else backgroundColor,
        animationSpec = spring(stiffness = 500f),
        label = "pillBg"
    )
    val borderColor by animateColorAsState(
        targetValue = if (selected) color.copy(alpha = 0.65f) else Color.White.copy(alpha = 0.18f),
        animationSpec = spring(stiffness = 500f),
        label = "pillBorder"
    )
    // RoundedCornerShape clamps the radius to half the shorter side, so 100.dp gives fully round
    // ends at any pill height.
    val shape = RoundedCornerShape(AppRadius.pill)
    // Remembered so the same source survives recomposition; with indication = null a press shows
    // no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Without onClick no clickable modifier is added, so the pill takes no clicks or click
    // semantics. Selecting it raises the highlight from 0.2 to 0.5 and the border from 0.18 to
    // 0.65, raises the shadow elevation from 4.dp to 12.dp and turns chromatic aberration on.
    Box(
        modifier = modifier
            .liquidGlass(
                shape = shape,
                tint = bgColor,
                refractionHeight = 8.dp,
                refractionAmount = 10.dp,
                chromaticAberration = selected,
                highlightAlpha = if (selected) 0.5f else 0.2f,
                borderAlpha = borderColor.alpha,
                shadowElevation = if (selected) 12.dp else 4.dp,
            )
            .then(
                if (onClick != null) Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick
                ) else Modifier
            ),
        contentAlignment = Alignment.Center,
        content = content
    )
}
