/*
 * Checks that the bottom nav bar picks a tab by tap and by horizontal drag. The bar is composed
 * once per test with selected held as Compose state, so each selection callback recomposes it with
 * the new index. The taps show the order Home 0, Search 1, Library 2. The drag tests check that a
 * drag starts from the current tab, and that a slow drag settles on the tab it has passed the
 * middle towards.
 */
package ir.dorsavik.radio.ui.liquidglass

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.common.rememberAppHaptics
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LiquidBottomNavBarTest {
    @get:Rule val compose = createComposeRule()

    /**
     * Snapshot state, so a write from the callback reaches the composed bar, and runOnIdle reads
     * the settled value.
     */
    private var selected by mutableIntStateOf(0)

    @Before fun showBar() {
        compose.setContent {
            LiquidBottomNavBar(selected, { selected = it }, hazeState = null, haptics = rememberAppHaptics())
        }
    }

    @Test
    fun tappingATabSelectsIt() {
        compose.onNodeWithContentDescription(LanguageStore.strings.navLibrary).performClick()
        compose.runOnIdle { assertEquals(2, selected) }
    }

    @Test
    fun draggingAfterATabChangeSelectsTheTabUnderTheFinger() {
        compose.onNodeWithContentDescription(LanguageStore.strings.navSearch).performClick()
        compose.runOnIdle { assertEquals(1, selected) }
        // Drag from Search back to Home: the selection must follow, not snap back to Search.
        compose.onNodeWithContentDescription(LanguageStore.strings.navSearch).performTouchInput {
            // Six of the Search tab's widths to the left carries the finger well past Home, yet
            // the index must stop at 0.
            swipe(center, center - Offset(width * 6f, 0f))
        }
        compose.runOnIdle { assertEquals(0, selected) }
    }

    @Test
    fun aSlowDragPastTheMiddleSettlesTheDropletOnTheNewTab() {
        // Home to six tenths of the way to Search, slowly: Search is chosen.
        compose.onNodeWithContentDescription(LanguageStore.strings.navHome).performTouchInput {
            // Touch slop is added so the full 0.6 width counts as movement after the drag is
            // recognized; 0.6 lies past the 0.5 middle, so Search, index 1, is chosen.
            swipe(center, center + Offset(width * 0.6f + viewConfiguration.touchSlop, 0f), durationMillis = 2000)
        }
        compose.runOnIdle { assertEquals(1, selected) }
        // Seven tenths further reaches past the middle towards Library only from the droplet on Search.
        compose.onNodeWithContentDescription(LanguageStore.strings.navSearch).performTouchInput {
            // Starting from index 1, a 0.7-width move ends at 1.7, nearer 2 than 1, so Library is
            // chosen; from Home the same move would stop at Search.
            swipe(center, center + Offset(width * 0.7f + viewConfiguration.touchSlop, 0f), durationMillis = 2000)
        }
        compose.runOnIdle { assertEquals(2, selected) }
    }
}
