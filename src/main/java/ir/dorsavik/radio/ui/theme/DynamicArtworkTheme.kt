package ir.dorsavik.radio.ui.theme

import android.graphics.drawable.BitmapDrawable
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.palette.graphics.Palette
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.ui.common.AppImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Dynamic theme engine. Uses `androidx.palette` to pick a vibrant, dominant or
 * muted swatch from the artwork, derives accent, glow and ambient colours from it
 * and **smoothly animates** to them. The colours are provided through
 * [LocalDynamicColors] and consumed by the atmospheric background.
 */

val LocalDynamicColors = staticCompositionLocalOf { DynamicColors() }

@Composable
fun DynamicArtworkThemeProvider(
    artworkUrl: String?,
    content: @Composable () -> Unit,
) {
    val ctx = LocalContext.current
    val accent = remember { mutableStateOf(Accent) }
    val glow = remember { mutableStateOf(AccentGlow) }
    val ambient = remember { mutableStateOf(Color(0xFF160E2E)) }

    val absolute = ApiClient.absolute(artworkUrl)
    // Restarts whenever the resolved URL changes, cancelling any load still running for the
    // previous artwork.
    LaunchedEffect(absolute) {
        // Null or blank artwork resets to the default colours.
        if (absolute.isNullOrBlank()) {
            accent.value = Accent
            glow.value = AccentGlow
            ambient.value = Color(0xFF160E2E)
            return@LaunchedEffect
        }
        
        // In-memory cache: do we already have the palette for this URL?
        val cached = ArtworkPaletteCache.get(absolute)
        // A cache hit applies colours immediately, with no image load.
        if (cached != null) {
            accent.value = cached.accent
            glow.value = cached.glow
            ambient.value = cached.ambient
            return@LaunchedEffect
        }

        // runCatching swallows load and decode failures. The colours then stay at their last
        // values and nothing is cached, so the same URL is retried on the next run.
        withContext(Dispatchers.IO) {
            runCatching {
                val loader = AppImageLoader.get(ctx)
                // Hardware bitmaps can't have their pixels read, so they are disabled here for
                // Palette. The 512 size keeps extraction cheap. The bitmap is recycled below, so it
                // is kept out of the loader's memory cache, which later requests read.
                val req = ImageRequest.Builder(ctx)
                    .data(absolute)
                    .allowHardware(false)
                    .memoryCachePolicy(CachePolicy.DISABLED)
                    .size(512) // Palette extraction target size
                    .build()
                val res = loader.execute(req) as? SuccessResult
                val bmp = (res?.drawable as? BitmapDrawable)?.bitmap ?: return@withContext
                
                // clearFilters drops Palette's default filter, so near-black, near-white and
                // similar swatches are no longer skipped.
                val palette = Palette.from(bmp).clearFilters().generate()
                bmp.recycle()

                // Rank extracted swatches (vibrant > dominant > muted > fallback colour)
                val swatch = palette.vibrantSwatch?.rgb
                    ?: palette.dominantSwatch?.rgb
                    ?: palette.mutedSwatch?.rgb
                    ?: palette.getVibrantColor(Accent.toArgb())

                val accentCol = Color(swatch).ensureReadableAccent()
                val glowCol = Color(swatch).saturatedGlow()
                val ambientCol = Color(swatch).ambientBackground()

                // Apply in Main context
                withContext(Dispatchers.Main) {
                    // State is written on Main and before caching, so the UI updates even if the
                    // cache write fails.
                    accent.value = accentCol
                    glow.value = glowCol
                    ambient.value = ambientCol
                }
                
                // Save to memory cache
                ArtworkPaletteCache.put(absolute, CachedPalette(accentCol, glowCol, ambientCol))
            }
        }
    }

    // Smooth colour transitions
    val accentAnimated = animateColorAsState(
        targetValue = accent.value,
        animationSpec = tween(durationMillis = 450),
        label = "animAccent",
    )
    val glowAnimated = animateColorAsState(
        targetValue = glow.value,
        animationSpec = tween(durationMillis = 450),
        label = "animGlow",
    )
    val ambientAnimated = animateColorAsState(
        targetValue = ambient.value,
        animationSpec = tween(durationMillis = 450),
        label = "animAmbient",
    )

    val a = accentAnimated.value
    val g = glowAnimated.value
    val am = ambientAnimated.value

    // The animated values change every frame of a transition, so a new DynamicColors is built per
    // frame. Because the local is static, each change recomposes all of content.
    val dc = remember(a, g, am) {
        DynamicColors(
            accent = a,
            accentGlow = g,
            backgroundAmbient = am,
            cardHighlight = a.copy(alpha = 0.35f),
            textHighlight = g,
        )
    }
    CompositionLocalProvider(LocalDynamicColors provides dc) {
        content()
    }
}

/**
 * Makes the colour usable as an accent: low-saturation colours fall back to [AccentGlow],
 * otherwise saturation is raised and lightness clamped to a readable range.
 */
fun Color.ensureReadableAccent(): Color {
    val hsl = FloatArray(3)
    // Components in 0..1 are scaled to 0..255 and truncated. Alpha is ignored, so the result is
    // opaque.
    androidx.core.graphics.ColorUtils.RGBToHSL(
        (red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt(), hsl,
    )
    val sat = hsl[1]
    val lum = hsl[2]

    // Near-grey colours (saturation below 0.18) have no usable hue, so the default glow is used.
    // For example, sat 0.30 and lum 0.40 become sat 0.55 and lum 0.62. Lightness between 0.55 and
    // 0.78 is kept.
    if (sat < 0.18f) return AccentGlow
    if (sat < 0.45f) hsl[1] = 0.55f
    if (lum < 0.55f) hsl[2] = 0.62f
    else if (lum > 0.78f) hsl[2] = 0.7f

    val rgb = androidx.core.graphics.ColorUtils.HSLToColor(hsl)
    return Color(rgb)
}

/** Glow layer — more saturated, lighter version of the colour. */
fun Color.saturatedGlow(): Color {
    val hsl = FloatArray(3)
    androidx.core.graphics.ColorUtils.RGBToHSL(
        (red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt(), hsl,
    )
    if (hsl[1] < 0.18f) return AccentGlow
    // Example: sat 0.50 becomes 0.575 and lum 0.50 becomes 0.64. Sat 0.80 would be 0.92 but is
    // capped at 0.90.
    hsl[1] = (hsl[1] * 1.15f).coerceAtMost(0.90f)
    hsl[2] = (hsl[2] + 0.14f).coerceAtMost(0.80f)
    val rgb = androidx.core.graphics.ColorUtils.HSLToColor(hsl)
    return Color(rgb)
}

/** Background layer — slightly desaturated, dark version of the colour for the ambient fill. */
fun Color.ambientBackground(): Color {
    val hsl = FloatArray(3)
    androidx.core.graphics.ColorUtils.RGBToHSL(
        (red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt(), hsl,
    )
    if (hsl[1] < 0.18f) return Color(0xFF160E2E)
    // Lightness is fixed at 0.16 and saturation is reduced by a fifth with a floor. For example,
    // 0.50 becomes 0.40 and 0.30 becomes 0.28.
    hsl[1] = (hsl[1] * 0.80f).coerceAtLeast(0.28f)
    hsl[2] = 0.16f
    val rgb = androidx.core.graphics.ColorUtils.HSLToColor(hsl)
    return Color(rgb)
}

/**
 * Layered atmospheric background: an ambient vertical gradient, two accent radial glows
 * and a fade into the theme background towards the bottom.
 */
@Composable
fun AtmosphericMeshBackground(
    modifier: Modifier = Modifier,
    colors: DynamicColors = LocalDynamicColors.current,
    content: @Composable () -> Unit,
) {
    val ambient = colors.backgroundAmbient
    val mesh = remember(ambient) {
        Brush.verticalGradient(
            listOf(
                ambient.copy(alpha = 0.95f),
                ambient.copy(alpha = 0.45f),
                Color.Transparent,
            ),
        )
    }
    // The fade has no keys, so it is built once and keeps the Background value from first
    // composition.
    val fade = remember {
        Brush.verticalGradient(
            0f to Color.Transparent,
            0.5f to Background.copy(alpha = 0.35f),
            0.78f to Background.copy(alpha = 0.85f),
            1f to Background,
        )
    }
    // Layers paint in order behind content. The fade is drawn last so the bottom ends fully at
    // Background over the glows.
    Box(
        modifier
            .fillMaxSize()
            .background(Background)
            .drawBehind {
                // ambient artwork-derived gradient (Mesh Layer 1)
                drawRect(brush = mesh)
                // Central accent glow (Mesh Layer 2)
                drawRect(
                    brush = Brush.radialGradient(
                        listOf(
                            colors.accent.copy(alpha = 0.42f),
                            colors.accent.copy(alpha = 0.16f),
                            Color.Transparent,
                        ),
                        center = Offset(size.width * 0.5f, size.height * 0.16f),
                        radius = size.height * 0.72f,
                    ),
                )
                // Accent glow on upper right (Mesh Layer 3)
                drawRect(
                    brush = Brush.radialGradient(
                        listOf(
                            colors.accentGlow.copy(alpha = 0.26f),
                            colors.accent.copy(alpha = 0.08f),
                            Color.Transparent,
                        ),
                        center = Offset(size.width * 0.82f, size.height * 0.06f),
                        radius = size.height * 0.60f,
                    ),
                )
                drawRect(brush = fade)
            },
    ) { content() }
}
