/*
 * Defines the app's dark visual language for Jetpack Compose: a fixed color palette and gradients,
 * a Material 3 dark color scheme, and a Vazirmatn typography that DorsavikRadioTheme installs. It
 * also provides reusable glass-styled building blocks. GlassCard, GlassSurface and GlassPill each
 * wrap a Box in a similar modifier chain: shadow, clip, translucent fill, sheen and rim. They
 * differ in depth, tint and content alignment. EqualizerBars drives its bars from one infinite
 * transition, hazeGlass adds blur only when given a HazeState, and GlassSlider replaces the
 * Material slider's thumb and track.
 */
package ir.dorsavik.radio.ui.theme

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import ir.dorsavik.radio.R

// ---------------------------------------------------------------------------
// Neo-glassmorphism palette
// ---------------------------------------------------------------------------

val Accent = Color(0xFF7C3AED)        // violet
/**
 * Used as the color scheme's secondary role in DarkColors.
 */
val AccentGlow = Color(0xFFA78BFA)    // lilac
/**
 * The pink stop repeats FavoritePink's literal: FavoritePink is declared further down and is not
 * yet set when this gradient is built.
 */
val AccentGradient = Brush.horizontalGradient(listOf(Accent, Color(0xFFEC4899)))
/**
 * Color.copy replaces the alpha rather than scaling it, so this is violet at 16% opacity; the same
 * holds for AccentBorder and the other copy-based tints in this file.
 */
val AccentMuted = Accent.copy(alpha = 0.16f)
val AccentBorder = Accent.copy(alpha = 0.35f)

// Near-black opaque base.
val Background = Color(0xFF09090E)
val BackgroundElevated = Color(0xFF111118)
/**
 * Feeds surfaceVariant in DarkColors, with TextSecondary as its content color.
 */
val SurfaceRaised = Color(0xFF181822)

// Glass surfaces.
val CardBg = Color.White.copy(alpha = 0.055f)
/**
 * CardBg is GlassCard's base fill; these white-with-alpha values tint whatever lies beneath
 * instead of covering it.
 */
val CardBgHover = Color.White.copy(alpha = 0.09f)
val BorderColor = Color.White.copy(alpha = 0.08f)
val BorderHighlight = Color.White.copy(alpha = 0.15f)
val SurfaceGlass = Color(0xFF1C1C28)
val SurfaceGlassStrong = Color(0xFF2A2A36)
val InputBg = Color(0xFF1E1E28)

val FavoritePink = Color(0xFFEC4899)
val FavoritePurple = Color(0xFF8B5CF6)
val TelegramBlue = Color(0xFF2997FF)
val TelegramBrand = Color(0xFF229ED9)
val Lavender = Color(0xFF9B8AF4)

/**
 * The typography below assigns these by tier: titles, bodyLarge and labelLarge use TextPrimary,
 * bodyMedium and labelMedium use TextSecondary, and bodySmall and labelSmall use TextTertiary.
 */
val TextPrimary = Color(0xFFFAFAFC)
val TextSecondary = Color(0xFFB8B8CC)
val TextTertiary = Color(0xFF9A9AAE)
val TextHint = Color.White.copy(alpha = 0.38f)

/**
 * LiveRedBg below is this red at 16% opacity.
 */
val LiveRed = Color(0xFFFF3B30)
val LiveRedSoft = Color(0xFFFF6B66)
val LiveRedBg = LiveRed.copy(alpha = 0.16f)

val GreenDot = Color(0xFF10B981)
val Orange = Color(0xFFFF9500)

// Brand gradients.
val AppGradient = Brush.verticalGradient(listOf(Color(0xFF15102A), Background, Background))
/**
 * Has the same first two stops as GlassCard's sheen but lacks its final transparent stop, so the
 * fade ends at 0.02 alpha at the bottom instead of clear.
 */
val CardGradient = Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.08f), Color.White.copy(alpha = 0.02f)))
/**
 * No center is given, so the glow centers on the area being drawn; the radius is in pixels, so its
 * reach on screen varies with display density.
 */
val HeaderGlow = Brush.radialGradient(
    colors = listOf(Accent.copy(alpha = 0.22f), Color.Transparent),
    radius = 650f,
)

/**
 * Roles not listed keep darkColorScheme's defaults. Surface equals background, so Material
 * surfaces blend into the page. The outlineVariant is white at 0.5 alpha, because copy sets the
 * alpha rather than scaling BorderColor's 0.08.
 */
private val DarkColors = darkColorScheme(
    primary = Accent,
    onPrimary = Color.White,
    secondary = AccentGlow,
    background = Background,
    onBackground = TextPrimary,
    surface = Background,
    onSurface = TextPrimary,
    surfaceVariant = SurfaceRaised,
    onSurfaceVariant = TextSecondary,
    error = Color(0xFFFF5A5F),
    outline = BorderColor,
    outlineVariant = BorderColor.copy(alpha = 0.5f),
)

// ---------------------------------------------------------------------------
// Typography (Vazirmatn)
// ---------------------------------------------------------------------------
val Vazirmatn = FontFamily(
    Font(R.font.vazirmatn_regular, FontWeight.Normal),
    Font(R.font.vazirmatn_medium, FontWeight.Medium),
    Font(R.font.vazirmatn_semibold, FontWeight.SemiBold),
    Font(R.font.vazirmatn_bold, FontWeight.Bold),
    Font(R.font.vazirmatn_black, FontWeight.Black)
)

/**
 * Every style uses Vazirmatn with zero letter spacing, except labelSmall at 0.2sp. Display and
 * headline styles set no weight or color, so text in them renders at normal weight and takes
 * LocalContentColor.
 */
private val AppTypography = Typography(
    displayLarge = TextStyle(fontFamily = Vazirmatn, fontSize = 57.sp, lineHeight = 64.sp, letterSpacing = 0.sp),
    displayMedium = TextStyle(fontFamily = Vazirmatn, fontSize = 45.sp, lineHeight = 52.sp, letterSpacing = 0.sp),
    displaySmall = TextStyle(fontFamily = Vazirmatn, fontSize = 36.sp, lineHeight = 44.sp, letterSpacing = 0.sp),
    headlineLarge = TextStyle(fontFamily = Vazirmatn, fontSize = 32.sp, lineHeight = 40.sp, letterSpacing = 0.sp),
    headlineMedium = TextStyle(fontFamily = Vazirmatn, fontSize = 28.sp, lineHeight = 36.sp, letterSpacing = 0.sp),
    headlineSmall = TextStyle(fontFamily = Vazirmatn, fontSize = 24.sp, lineHeight = 32.sp, letterSpacing = 0.sp),
    titleLarge = TextStyle(fontFamily = Vazirmatn, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp, letterSpacing = 0.sp, color = TextPrimary),
    titleMedium = TextStyle(fontFamily = Vazirmatn, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, lineHeight = 26.sp, letterSpacing = 0.sp, color = TextPrimary),
    titleSmall = TextStyle(fontFamily = Vazirmatn, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 22.sp, letterSpacing = 0.sp, color = TextPrimary),
    bodyLarge = TextStyle(fontFamily = Vazirmatn, fontSize = 15.sp, fontWeight = FontWeight.Normal, lineHeight = 24.sp, letterSpacing = 0.sp, color = TextPrimary),
    bodyMedium = TextStyle(fontFamily = Vazirmatn, fontSize = 13.sp, lineHeight = 21.sp, letterSpacing = 0.sp, color = TextSecondary),
    bodySmall = TextStyle(fontFamily = Vazirmatn, fontSize = 12.sp, lineHeight = 18.sp, letterSpacing = 0.sp, color = TextTertiary),
    labelLarge = TextStyle(fontFamily = Vazirmatn, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp, letterSpacing = 0.sp, color = TextPrimary),
    labelMedium = TextStyle(fontFamily = Vazirmatn, fontSize = 11.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp, letterSpacing = 0.sp, color = TextSecondary),
    labelSmall = TextStyle(fontFamily = Vazirmatn, fontSize = 10.sp, lineHeight = 14.sp, letterSpacing = 0.2.sp, color = TextTertiary),
)

// Global Haze state provider
val LocalHazeState = staticCompositionLocalOf<HazeState?> { null }

/**
 * MaterialTheme supplies bodyLarge as the base text style. The provider inside replaces that style
 * with one carrying only font and color. A Text given no style therefore keeps Vazirmatn and
 * TextPrimary but not bodyLarge's 15sp size or 24sp line height.
 */
@Composable
fun DorsavikRadioTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = DarkColors, typography = AppTypography) {
        // Force Vazirmatn and the primary text color on the base text style
        CompositionLocalProvider(
            LocalTextStyle provides TextStyle(fontFamily = Vazirmatn, color = TextPrimary),
            content = content
        )
    }
}

// ---------------------------------------------------------------------------
// Glass modifiers
// ---------------------------------------------------------------------------

/**
 * Translucent glass card with an optional vertical sheen and a gradient rim
 * whose strength follows [borderAlpha].
 */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 20.dp,
    highlight: Boolean = true,
    borderAlpha: Float = 0.12f,
    content: @Composable () -> Unit,
) {
    // With the default borderAlpha of 0.12, the rim fades from 0.22 alpha at the top to 0.042 in the
    // middle and clear at the bottom. highlight only adds or drops the sheen layer; the rim is
    // always drawn.
    val shape = RoundedCornerShape(cornerRadius)
    // The order matters. The shadow comes before clip, so it is drawn outside the shape instead of
    // being cut off. The fills stack in call order, and the border comes last so the rim sits over
    // both fills. The caller's modifier runs first, so any padding it holds lies outside the
    // glass.
    val base = modifier
        .shadow(16.dp, shape, ambientColor = Color.Black.copy(alpha = 0.55f), spotColor = Color.Black.copy(alpha = 0.35f))
        .clip(shape)
        .background(CardBg, shape)
        .then(
            if (highlight) Modifier.background(
                Brush.verticalGradient(
                    listOf(
                        Color.White.copy(alpha = 0.08f),
                        Color.White.copy(alpha = 0.02f),
                        Color.Transparent,
                    )
                ),
                shape,
            ) else Modifier
        )
        .border(
            1.dp,
            Brush.verticalGradient(
                listOf(
                    Color.White.copy(alpha = 0.10f + borderAlpha),
                    Color.White.copy(alpha = borderAlpha * 0.35f),
                    Color.Transparent,
                )
            ),
            shape,
        )
    // The Box sizes to its content unless the caller's modifier fixes a size; content is placed
    // from the top start corner.
    Box(modifier = base, contentAlignment = Alignment.TopStart) { content() }
}

/**
 * Deeper glass "surface" with a vertical specular sheen and a gradient rim.
 */
@Composable
fun GlassSurface(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 24.dp,
    content: @Composable () -> Unit,
) {
    // Compared with GlassCard, this has a deeper 28dp shadow, a mostly opaque 0.82 base and a
    // sheen that is always drawn, starting at 0.18. Its rim fades horizontally: 0.28 at the left
    // edge, 0.10 in the middle and 0.20 at the right. None of these values is a parameter.
    val shape = RoundedCornerShape(cornerRadius)
    val base = modifier
        .shadow(28.dp, shape, ambientColor = Color.Black.copy(alpha = 0.70f), spotColor = Color.Black.copy(alpha = 0.45f))
        .clip(shape)
        .background(Color(0xFF1E1E2A).copy(alpha = 0.82f), shape)
        .background(
            Brush.verticalGradient(
                listOf(
                    Color.White.copy(alpha = 0.18f),
                    Color.White.copy(alpha = 0.03f),
                    Color.Transparent,
                )
            ),
            shape,
        )
        .border(
            1.dp,
            Brush.horizontalGradient(
                listOf(
                    Color.White.copy(alpha = 0.28f),
                    Color.White.copy(alpha = 0.10f),
                    Color.White.copy(alpha = 0.20f),
                )
            ),
            shape,
        )
    Box(modifier = base, contentAlignment = Alignment.TopStart) { content() }
}

/** Glass pill; when selected it is tinted and rimmed with [color]. */
@Composable
fun GlassPill(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    color: Color = Accent,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(AppRadius.pill)
    // Selection changes three layers at once. The shadow grows from 6dp to 12dp, with an ambient
    // glow in color at 0.5. The fill becomes color at 0.22 instead of white at 0.07. The 0.9dp rim
    // becomes color at 0.65 instead of white at 0.14. The top sheen is drawn in both states.
    val base = modifier
        .shadow(if (selected) 12.dp else 6.dp, shape,
            ambientColor = if (selected) color.copy(alpha = 0.50f) else Color.Black.copy(alpha = 0.30f))
        .clip(shape)
        .background(if (selected) color.copy(alpha = 0.22f) else Color.White.copy(alpha = 0.07f), shape)
        .background(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.15f), Color.Transparent)), shape)
        .border(0.9.dp, if (selected) color.copy(alpha = 0.65f) else Color.White.copy(alpha = 0.14f), shape)
    // Content is centered here, unlike the top-start cards.
    Box(modifier = base, contentAlignment = Alignment.Center) { content() }
}

/**
 * Animated equalizer bars. Renders [barCount] bars that bounce with staggered
 * tween durations; when [dynamic] is off they only rise to a low height.
 */
@Composable
fun EqualizerBars(
    modifier: Modifier = Modifier,
    barCount: Int = 4,
    color: Color = Color.White,
    dynamic: Boolean = true,
) {
    // One transition runs every bar, so the bars share a clock but drift apart because each has
    // its own duration.
    val transition = rememberInfiniteTransition(label = "equalizer")
    // With dynamic on, bar 0 peaks at 0.35, bar 1 at 0.67 and bar 2 at 0.99. Bar 3 returns to 0.35
    // because i % 3 repeats every three bars. Durations are 380, 500, 620 and 740 ms. These peaks
    // already lie inside 0.25..1, so coerceIn leaves them unchanged. With dynamic off, every bar
    // moves only between 0.2 and 0.25. A barCount of zero or less yields no bars.
    val bars = (0 until barCount).map { i ->
        transition.animateFloat(
            initialValue = 0.2f,
            targetValue = if (dynamic) (0.35f + (i % 3) * 0.32f).coerceIn(0.25f, 1f) else 0.25f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 380 + i * 120,
                    easing = FastOutSlowInEasing,
                ),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "bar_$i",
        )
    }
    // Bars are bottom-aligned so they grow upward. Each bar's height is a fraction of the height
    // the modifier gives this Row, so the Row needs a bounded height for the bars to show.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(2.5.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Reading anim.value here makes this Row recompose on every animation frame.
        bars.forEach { anim ->
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .fillMaxHeight(anim.value)
                    .clip(RoundedCornerShape(50))
                    .background(color)
            )
        }
    }
}

/** Applies a haze glass effect when [state] is non-null. */
fun Modifier.hazeGlass(
    state: HazeState?,
    shape: Shape,
    blurRadius: Dp = 24.dp,
    tint: Color = Color.Transparent,
    noise: Float = 0f,
    fallbackColor: Color = Color.Transparent
): Modifier {
    // Without a state nothing is applied at all, not even the clip or fallbackColor.
    if (state == null) return this
    // The clip gives the blurred area the shape; fallbackColor is drawn where blur is unavailable.
    return this.clip(shape).hazeEffect(
        state,
        HazeStyle(tint = HazeTint(tint), blurRadius = blurRadius, noiseFactor = noise, fallbackTint = HazeTint(fallbackColor))
    )
}

/**
 * A glass slider with a rounded gradient track and a glowing thumb.
 */
@Composable
fun GlassSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    onValueChangeFinished: (() -> Unit)? = null,
    activeColor: Color = LocalDynamicColors.current.accentGlow,
    trackHeight: Dp = 5.dp,
    enabled: Boolean = true,
) {
    // The track reads the SliderState, not the value parameter: fraction = (value - start) / span,
    // so 25 in 0..100 fills 0.25 of the width. A zero or negative span is replaced by 1 to avoid
    // dividing by zero, and coerceIn keeps out-of-range values between empty and full. The filled
    // part fades from Accent to activeColor across its own width, and the outer clip rounds both
    // layers to a pill of trackHeight. The thumb is an 18dp white dot with an activeColor ring and
    // a glow in the same color.
    Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        onValueChangeFinished = onValueChangeFinished,
        thumb = {
            Box(
                modifier = Modifier
                    .size(18.dp)
                    .shadow(
                        elevation = 14.dp,
                        shape = CircleShape,
                        ambientColor = activeColor.copy(alpha = 0.85f),
                        spotColor = activeColor.copy(alpha = 0.60f),
                    )
                    .background(Color.White, CircleShape)
                    .border(
                        2.dp,
                        activeColor,
                        CircleShape,
                    )
            )
        },
        track = { state ->
            val fraction = (state.value - state.valueRange.start) /
                ((state.valueRange.endInclusive - state.valueRange.start).takeIf { it > 0f } ?: 1f)
            val coerced = fraction.coerceIn(0f, 1f)

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(trackHeight)
                    .clip(RoundedCornerShape(trackHeight / 2)),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Track background
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(trackHeight)
                        .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(trackHeight / 2))
                )
                // Active part
                Box(
                    modifier = Modifier
                        .fillMaxWidth(coerced)
                        .height(trackHeight)
                        .background(
                            brush = Brush.horizontalGradient(listOf(Accent, activeColor)),
                            shape = RoundedCornerShape(trackHeight / 2)
                        )
                )
            }
        }
    )
}
