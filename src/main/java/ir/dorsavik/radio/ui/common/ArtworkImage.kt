/*
 * Loads remote artwork through Coil and draws it clipped to a shape, and formats playback seconds
 * as minutes and seconds. The corner-radius overload builds a RoundedCornerShape and hands off to
 * the shape overload. That overload resolves the URL through ApiClient.absolute, builds a
 * crossfading image request, and picks what to draw from the painter's current state. formatTime
 * does not depend on the image code.
 */
package ir.dorsavik.radio.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import ir.dorsavik.radio.R
import ir.dorsavik.radio.data.ApiClient

// ── Shared helpers used across screens ────────────────────────

/** Artwork clipped to a rounded rectangle with the given corner radius. */
@Composable
fun ArtworkImage(
    url: String?,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 12.dp,
    contentScale: ContentScale = ContentScale.Crop
) = ArtworkImage(url, modifier, RoundedCornerShape(cornerRadius), contentScale)

/** Artwork with a dark background while loading and a placeholder drawable on error. */
@Composable
fun ArtworkImage(
    url: String?,
    modifier: Modifier = Modifier,
    shape: Shape,
    contentScale: ContentScale = ContentScale.Crop
) {
    // Resolve the (possibly relative) URL only when it changes.
    val absUrl = remember(url) { ApiClient.absolute(url) }
    val ctx = LocalContext.current
    val painter = rememberAsyncImagePainter(
        ImageRequest.Builder(ctx).data(absUrl).crossfade(180).build()
    )
    // Reading painter.state during composition makes this recompose as the load moves between
    // Loading, Success and Error.
    val state = painter.state

    Box(
        modifier = modifier.clip(shape),
        contentAlignment = Alignment.TopStart
    ) {
        // Show dark background while loading
        if (state is AsyncImagePainter.State.Loading) {
            // matchParentSize fills the Box without changing its measured size; while loading, the
            // else branch still draws the painter above this backdrop.
            Box(Modifier.matchParentSize().background(Color(0xFF1E1E28)))
        }
        // Fall back to the bundled placeholder when loading fails.
        if (state is AsyncImagePainter.State.Error) {
            // On Error the remote painter is swapped for the bundled placeholder, drawn with the
            // same content scale.
            Image(
                painter = painterResource(R.drawable.placeholder),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale
            )
        } else {
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale
            )
        }
    }
}

/**
 * Worked example: 125.7 truncates to 125, so m is 2, s is 5 and the result is "2:05". Minutes
 * never roll into hours, so 3700 gives "61:40".
 */
fun formatTime(seconds: Double): String {
    if (seconds.isNaN() || seconds < 0) return "0:00"
    val total = seconds.toInt().coerceAtLeast(0)
    val m = total / 60
    val s = total % 60
    // padStart keeps seconds at two digits, so 5 becomes "05".
    return "${m}:${s.toString().padStart(2, '0')}"
}
