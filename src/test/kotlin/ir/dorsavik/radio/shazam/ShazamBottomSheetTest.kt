/*
 * Hosts ShazamBottomSheet in a bare ComponentActivity, with Robolectric's AudioRecord fed through
 * Microphone, so recognition runs on whatever stream the microphone is told to hear. Each test
 * grants or denies the microphone, opens the sheet and waits for the text that recognition or the
 * permission flow brings up. Microphone.reset after each test keeps one test's audio source from
 * reaching the next.
 */
package ir.dorsavik.radio.shazam

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The in-app sheet, opened from the home header, against the backend stand-in's recognition. */
@RunWith(RobolectricTestRunner::class)
class ShazamBottomSheetTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Set by the sheet's dismiss callback.
     */
    private var dismissed = false

    @Before
    fun setUp() {
        MediaHost.start()
        // The player must be ready, because the sheet's play action hands the recognised track to
        // RadioPlayer.
        RadioPlayer.ensureInitialized(compose.activity)
    }

    @After
    fun tearDown() = Microphone.reset()

    private fun open() = compose.setContent { ShazamBottomSheet { dismissed = true } }

    /**
     * Polls the semantics tree for up to 20 s, because recognition finishes on other threads.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aPlayingCatalogueTrackIsRecognisedAndPlaysInTheRadio() {
        Microphone.allow()
        Microphone.hears("/stream/pl-rainy-day?track=1")
        open()

        waitForText("Panjereh")
        compose.onNodeWithText("Sara Nikan").assertExists()
        // Playing the match from the sheet selects its station, starts it and dismisses the sheet.
        compose.onNodeWithText("پخش فوری در رادیو").performClick()
        MediaHost.idle()

        val station = RadioPlayer.currentStation.value!!
        assertEquals("Panjereh", station.displayTrackTitle)
        assertEquals("Sara Nikan", station.displayArtist)
        // The station plays the same stream path the microphone heard.
        assertEquals("/stream/pl-rainy-day?track=1", station.currentStreamUrl)
        assertTrue(RadioPlayer.isPlaying.value)
        assertTrue(dismissed)
    }

    @Test
    fun silenceIsNotRecognised() {
        Microphone.allow()
        Microphone.silence()
        open()

        // Silence ends in the not-recognised message, with a retry button beside it.
        waitForText("No song was recognised")
        compose.onNodeWithText("تلاش مجدد").assertExists()
    }

    @Test
    fun withoutTheMicrophoneTheSheetAsksForItAndADenialIsExplained() {
        Microphone.allow(granted = false)
        open()

        // The permission button requests only RECORD_AUDIO, and the denial is then delivered
        // through the activity's result callback.
        compose.onNodeWithText("اعطای مجوز میکروفون").performClick()
        val activity = shadowOf(compose.activity)
        val request = activity.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        waitForText("جهت تشخیص آهنگ، دسترسی به میکروفون ضروری است.")
        // No AudioRecord is created while the permission is missing.
        assertTrue(Microphone.records.isEmpty())
    }
}
