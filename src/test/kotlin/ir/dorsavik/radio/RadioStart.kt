package ir.dorsavik.radio

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ir.dorsavik.radio.data.StationStore
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine, where Robolectric is its host (README: `mvn -B test -Dtest=RadioStart`).
 * Surefire's BackendRunListener brings the backend stand-in up; the host creates RadioApp and
 * launches MainActivity as a launcher would; the first screen is saved as target/first-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RadioStart {
    @Test
    fun start() {
        // The host's canvas is drawn in software and it has no RenderScript surface, which Haze
        // would blur with: it is told that RenderScript failed, as on a device without it.
        Class.forName("dev.chrisbanes.haze.RenderScriptBlurEffect").getDeclaredField("isEnabled")
            .apply { isAccessible = true }.setBoolean(null, false)
        val app = ApplicationProvider.getApplicationContext<RadioApp>()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        val scenario = ActivityScenario.launch<MainActivity>(launcher)
        // The host runs the main thread: it lets the stations arrive and the screen draw them.
        var waited = 0
        while ((StationStore.stations.value.isEmpty() || StationStore.isLoading.value) && waited++ < 100) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val picture = File("target/first-screen.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Radio started: ${StationStore.stations.value.size} stations; first screen saved to ${picture.absolutePath}")
    }
}
