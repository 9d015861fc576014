/*
 * Drives the full player's cover gestures under Robolectric and checks their effect on the shared
 * RadioPlayer and AuthStore singletons. Each test starts the simulated media host and selects a
 * playlist at track 0, then composes the screen with empty callbacks except the login request. A
 * left swipe must move the player to track 1. A double tap must ask for login when no token is
 * set, and otherwise show a heart and add the track to the favourites station.
 */
package ir.dorsavik.radio.ui.player

import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.player.MediaHost
import ir.dorsavik.radio.player.RadioPlayer
import ir.dorsavik.radio.player.playlist
import ir.dorsavik.radio.ui.auth.newAccount
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullPlayerScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Only the fifth argument, the login request, is observed; the empty lambdas around it fill
     * FullPlayerScreen's other parameters in order.
     */
    private fun show(onRequireLogin: () -> Unit = {}) = compose.setContent {
        FullPlayerScreen({}, {}, {}, {}, onRequireLogin, {}, {}, { _, _ -> }, {})
    }

    @Before
    fun setUp() {
        MediaHost.start()
        RadioPlayer.select(playlist(index = 0))
    }

    @Test
    fun swipingTheCoverLeftPlaysTheNextTrack() {
        show()
        compose.onNodeWithTag("cover").performTouchInput { swipeLeft() }
        compose.waitForIdle()

        assertEquals(1, RadioPlayer.currentStation.value!!.normalizedIndex)
    }

    @Test
    fun doubleTappingTheCoverSignedOutAsksForLogin() {
        // A null token is what makes the screen treat the user as signed out.
        ApiClient.token = null
        var asked = false
        show { asked = true }
        compose.onNodeWithTag("cover").performTouchInput { doubleClick() }
        compose.waitForIdle()

        assertTrue(asked)
    }

    @Test
    fun doubleTappingTheCoverSignedInFavouritesTheTrackWithAHeart() {
        runBlocking { AuthStore.login(newAccount("secret1"), "secret1") }
        show()
        // Holding the clock freezes the tap's effects 300 ms in so the heart node can be asserted;
        // auto-advance is restored afterwards so the favourite request can complete.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithTag("cover").performTouchInput { doubleClick() }
        compose.mainClock.advanceTimeBy(300)
        compose.onNodeWithTag("heart").assertExists()
        compose.mainClock.autoAdvance = true

        compose.waitUntil(5_000) { AuthStore.favoritesStation.tracks.orEmpty().any { it.title == "Song 1" } }
        // Logging out leaves the shared AuthStore signed out for the tests that follow.
        runBlocking { AuthStore.logout() }
    }
}
