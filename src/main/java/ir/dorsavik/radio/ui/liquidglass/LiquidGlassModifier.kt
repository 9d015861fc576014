/*
 * Builds glass-style surface modifiers for Compose. Each one stacks a shadow, an optional backdrop
 * blur (liquidGlass only), a translucent fill, a highlight gradient and a 1.dp gradient border,
 * all clipped to one shape. On API 33 and later, an AGSL runtime shader from LiquidShaderCache can
 * wrap the layer's content as a render effect. Its uniforms are refilled each time the
 * graphicsLayer block runs. They use pixel sizes converted from the current density and corner
 * radii resolved by extractCornerRadii. liquidDroplet attaches the shader whenever the API level
 * and refraction height allow it, while liquidGlass also needs applyLensToContent.
 */
package ir.dorsavik.radio.ui.liquidglass

import android.graphics.RenderEffect
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState
import ir.dorsavik.radio.ui.theme.Accent
import ir.dorsavik.radio.ui.theme.hazeGlass

/**
 * Applies the liquid glass effect — backdrop blur via [hazeGlass] + gradient overlays +
 * optional AGSL refraction on API 33+ — to any composable.
 *
 * ## Backdrop blur with Haze
 *
 * Pass a shared [hazeState] to [ir.dorsavik.radio.ui.theme.hazeGlass].
 *
 * ## Refraction
 *
 * On API 33+, the refraction shader is applied through a `graphicsLayer`
 * render effect when [applyLensToContent] is true. It is **disabled by default**.
 */
fun Modifier.liquidGlass(
    shape: Shape = RoundedCornerShape(24.dp),
    tint: Color = Color(0xFF1E1E2A).copy(alpha = 0.65f),
    refractionHeight: Dp = 16.dp,
    refractionAmount: Dp = 18.dp,
    chromaticAberration: Boolean = true,
    depthEffect: Boolean = false,
    highlightAlpha: Float = 0.38f,
    borderAlpha: Float = 0.2f,
    shadowElevation: Dp = 20.dp,
    /** Haze state handed to [hazeGlass] for the backdrop blur. */
    hazeState: HazeState? = null,
    /**
     * When true AND the device is API 33+, the AGSL refraction shader is
     * applied as a layer effect on this composable.
     */
    applyLensToContent: Boolean = false,
): Modifier = composed {
    // Density and layout direction are captured here, during composition, because the
    // graphicsLayer block below is not composable and cannot read composition locals.
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    // Shader uniforms are in pixels, so the Dp inputs are converted here; for example, 16.dp at
    // density 2.5 becomes 40 px.
    val refractionHeightPx = with(density) { refractionHeight.toPx() }
    val refractionAmountPx = with(density) { refractionAmount.toPx() }

    // Order matters: the shadow is added before clip so it is drawn outside the shape instead of
    // being clipped away, and the fills and border come after so they stay inside the shape.
    var base = this
        .then(
            if (shadowElevation > 0.dp) {
                Modifier.shadow(
                    elevation = shadowElevation,
                    shape = shape,
                    ambientColor = Color.Black.copy(alpha = 0.6f),
                    spotColor = Color.Black.copy(alpha = 0.4f),
                )
            } else {
                // An elevation of zero or less chains the empty Modifier, which adds no shadow.
                Modifier
            }
        )
        .hazeGlass(
            state = hazeState,
            shape = shape,
            blurRadius = 22.dp,
            fallbackColor = Color.Transparent,
        )
        .clip(shape)
        .background(tint, shape)
        .background(
            brush = Brush.verticalGradient(
                listOf(
                    Color.White.copy(alpha = highlightAlpha),
                    Color.White.copy(alpha = 0.03f),
                    Color.Transparent
                )
            ),
            shape = shape
        )
        .border(
            width = 1.dp,
            brush = Brush.verticalGradient(
                listOf(
                    Color.White.copy(alpha = (borderAlpha + 0.12f).coerceAtMost(1f)),
                    Color.White.copy(alpha = borderAlpha * 0.4f),
                    Color.Transparent
                )
            ),
            shape = shape
        )

    // All three conditions must hold. RuntimeShader effects exist only from API 33 (TIRAMISU), and
    // a refraction height of 0.dp gives 0 px, which leaves the layer untouched.
    val lensEnabled = applyLensToContent &&
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        refractionHeightPx > 0f

    if (lensEnabled) {
        base = base.graphicsLayer {
            // Skips the shader setup until layout has given the layer a non-zero size, so the size
            // uniform never receives zeros.
            if (size.width > 0f && size.height > 0f) {
                val cornerRadii = extractCornerRadii(shape, size, density, layoutDirection)
                val shader = if (chromaticAberration) {
                    LiquidShaderCache.dispersionShader
                } else {
                    LiquidShaderCache.refractionShader
                }
                shader.setFloatUniform("size", size.width, size.height)
                // The offset is fixed at zero, so the shader works in coordinates relative to this
                // layer's own top-left corner.
                shader.setFloatUniform("offset", 0f, 0f)
                shader.setFloatUniform("cornerRadii", cornerRadii)
                shader.setFloatUniform("refractionHeight", refractionHeightPx)
                // The amount is negated before upload; for example, 18.dp at density 2 reaches the
                // shader as -36.
                shader.setFloatUniform("refractionAmount", -refractionAmountPx)
                shader.setFloatUniform("depthEffect", if (depthEffect) 1f else 0f)
                // This uniform is set only when the dispersion shader was chosen above; the
                // refraction shader never receives it.
                if (chromaticAberration) {
                    shader.setFloatUniform("chromaticAberration", 1f)
                }
                // "content" is the name of the shader input that receives this layer's rendered
                // content.
                renderEffect = RenderEffect
                    .createRuntimeShaderEffect(shader, "content")
                    .asComposeRenderEffect()
            }
        }
    }

    base
}

/**
 * Variation with a droplet-style highlight. Similar to [liquidGlass] but
 * with an accent-tinted shadow, overlay and border.
 */
fun Modifier.liquidDroplet(
    shape: Shape = RoundedCornerShape(24.dp),
    accentColor: Color = Accent,
    refractionHeight: Dp = 10.dp,
    refractionAmount: Dp = 14.dp,
    chromaticAberration: Boolean = true,
): Modifier = composed {
    // Captured for the same reasons as in liquidGlass, because the layer block below needs density
    // and layout direction outside composition.
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val refractionHeightPx = with(density) { refractionHeight.toPx() }
    val refractionAmountPx = with(density) { refractionAmount.toPx() }

    // Unlike liquidGlass, there is no haze blur here, and the shadow is always applied at 16.dp,
    // with an ambient colour taken from the accent.
    var base = this
        .shadow(
            elevation = 16.dp,
            shape = shape,
            ambientColor = accentColor.copy(alpha = 0.45f),
            spotColor = Color.Black.copy(alpha = 0.35f)
        )
        .clip(shape)
        .background(Color.White.copy(alpha = 0.16f), shape)
        .background(
            brush = Brush.verticalGradient(
                listOf(
                    Color.White.copy(alpha = 0.15f),
                    accentColor.copy(alpha = 0.1f),
                    Color.Transparent
                )
            ),
            shape = shape
        )
        .border(
            width = 1.dp,
            brush = Brush.horizontalGradient(
                listOf(
                    Color.White.copy(alpha = 0.4f),
                    accentColor.copy(alpha = 0.6f),
                    Color.White.copy(alpha = 0.2f)
                )
            ),
            shape = shape
        )

    // There is no opt-in flag, so any API 33+ device with a positive refraction height gets the
    // shader.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        refractionHeightPx > 0f
    ) {
        base = base.graphicsLayer {
            if (size.width > 0f && size.height > 0f) {
                val cornerRadii = extractCornerRadii(shape, size, density, layoutDirection)
                val shader = if (chromaticAberration) {
                    LiquidShaderCache.dispersionShader
                } else {
                    LiquidShaderCache.refractionShader
                }
                shader.setFloatUniform("size", size.width, size.height)
                shader.setFloatUniform("offset", 0f, 0f)
                shader.setFloatUniform("cornerRadii", cornerRadii)
                shader.setFloatUniform("refractionHeight", refractionHeightPx)
                shader.setFloatUniform("refractionAmount", -refractionAmountPx)
                // The depth effect is always off for the droplet variant.
                shader.setFloatUniform("depthEffect", 0f)
                if (chromaticAberration) {
                    shader.setFloatUniform("chromaticAberration", 1f)
                }
                renderEffect = RenderEffect
                    .createRuntimeShaderEffect(shader, "content")
                    .asComposeRenderEffect()
            }
        }
    }

    base
}

/**
 * Returns pixel radii in the order top-left, top-right, bottom-right, bottom-left as seen on
 * screen; in RTL, start and end swap, so the first slot takes shape.topEnd. Each radius is capped
 * at half the shorter side: 24.dp at density 2 is 48 px, which becomes 30 in a 200×60 layer.
 * Shapes that are not corner-based get that cap on all four corners, for example 30,30,30,30.
 */
fun extractCornerRadii(
    shape: Shape,
    size: Size,
    density: Density,
    layoutDirection: LayoutDirection
): FloatArray {
    val maxRadius = size.minDimension / 2f
    return if (shape is CornerBasedShape) {
        val isLtr = layoutDirection == LayoutDirection.Ltr
        val topStart = (if (isLtr) shape.topStart else shape.topEnd)
            .toPx(size, density).coerceAtMost(maxRadius)
        val topEnd = (if (isLtr) shape.topEnd else shape.topStart)
            .toPx(size, density).coerceAtMost(maxRadius)
        val bottomEnd = (if (isLtr) shape.bottomEnd else shape.bottomStart)
            .toPx(size, density).coerceAtMost(maxRadius)
        val bottomStart = (if (isLtr) shape.bottomStart else shape.bottomEnd)
            .toPx(size, density).coerceAtMost(maxRadius)
        floatArrayOf(topStart, topEnd, bottomEnd, bottomStart)
    } else {
        floatArrayOf(maxRadius, maxRadius, maxRadius, maxRadius)
    }
}
