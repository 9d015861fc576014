package ir.dorsavik.radio.ui.theme

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.core.graphics.ColorUtils
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.sun.net.httpserver.HttpServer
import ir.dorsavik.radio.ui.common.AppImageLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArtworkThemeTest {
    @get:Rule val compose = createComposeRule()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }

    @After fun stopServer() = server.stop(0)

    private fun hsl(color: Color) = FloatArray(3).also { ColorUtils.colorToHSL(color.toArgb(), it) }

    /** Serves a PNG mostly of [common] with a [minorityPercent] strip of [rare]; returns its URL. */
    private fun serveArtwork(name: String, common: Int, rare: Int, minorityPercent: Int): String {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(common)
            drawRect(0f, 0f, minorityPercent.toFloat(), 100f, Paint().apply { color = rare })
        }
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        server.createContext("/$name") { exchange ->
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        return "http://127.0.0.1:${server.address.port}/$name"
    }

    /** Shows the artwork through the theme provider and returns the accent it settles on. */
    private fun accentFor(url: String): Color {
        var accent = Color.Unspecified
        compose.setContent {
            DynamicArtworkThemeProvider(url) { accent = LocalDynamicColors.current.accent }
        }
        // Coil hands its result over on the main looper, which only runs when idled here.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ArtworkPaletteCache.get(url) != null }
        compose.waitForIdle()
        assertEquals(ArtworkPaletteCache.get(url)!!.accent, accent)
        return accent
    }

    @Test
    fun vibrantSwatchWinsOverTheDominantOne() {
        // 80% muted slate blue, 20% vivid red: the accent follows the red.
        val url = serveArtwork("vibrant.png", 0xFF5F6F80.toInt(), 0xFFE53935.toInt(), 20)
        val hue = hsl(accentFor(url))[0]
        assert(hue < 15f || hue > 345f) { "hue $hue is not red" }
    }

    @Test
    fun withoutVibrantSwatchTheDominantIsUsed() {
        // No vibrant colour: the dominant dark navy gives the accent, not the rarer muted tan.
        val url = serveArtwork("muted.png", 0xFF1C334A.toInt(), 0xFF9F8A60.toInt(), 20)
        val hue = hsl(accentFor(url))[0]
        assertEquals(210f, hue, 15f)
    }

    @Test
    fun theImageCacheKeepsNoRecycledArtwork() {
        val url = serveArtwork("shared.png", 0xFF5F6F80.toInt(), 0xFFE53935.toInt(), 20)
        accentFor(url)
        // The artwork views load through the same loader and would draw what its cache holds.
        val cache = AppImageLoader.get(ApplicationProvider.getApplicationContext()).memoryCache!!
        assert(cache.keys.filter { it.key == url }.none { cache[it]!!.bitmap.isRecycled })
    }

    @Test
    fun ensureReadableAccentRules() {
        // Near-grey has no usable hue.
        assertEquals(AccentGlow, Color(0xFF808585).ensureReadableAccent())
        // Dull and dark: saturation raised to 0.55 and lightness to 0.62, hue kept.
        val dull = hsl(Color(ColorUtils.HSLToColor(floatArrayOf(200f, 0.30f, 0.40f))).ensureReadableAccent())
        assertEquals(200f, dull[0], 2f)
        assertEquals(0.55f, dull[1], 0.02f)
        assertEquals(0.62f, dull[2], 0.02f)
        // Too light: lightness brought down to 0.7.
        assertEquals(0.7f, hsl(Color(ColorUtils.HSLToColor(floatArrayOf(120f, 0.8f, 0.9f))).ensureReadableAccent())[2], 0.02f)
        // Already readable: left as it is.
        val readable = Color(ColorUtils.HSLToColor(floatArrayOf(30f, 0.7f, 0.6f)))
        assertEquals(readable, readable.ensureReadableAccent())
    }

    @Test
    fun paletteCacheKeepsThe48MostRecentlyUsed() {
        val palette = CachedPalette(Accent, AccentGlow, Background)
        repeat(48) { ArtworkPaletteCache.put("bound-$it", palette) }
        ArtworkPaletteCache.get("bound-0")
        ArtworkPaletteCache.put("bound-48", palette)
        assertNotNull(ArtworkPaletteCache.get("bound-0"))
        assertNull(ArtworkPaletteCache.get("bound-1"))
        assertNotNull(ArtworkPaletteCache.get("bound-48"))
    }
}
