/*
 * Draws two tabs driven by the shared tab state, where index 0 is login and index 1 is sign-up.
 * Picking either tab also clears error and info, and the label of the selected tab turns bold.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun LoginSheetTabs(
    tab: MutableIntState,
    error: MutableState<String?>,
    info: MutableState<String?>,
) {
    Tab(
        selected = tab.intValue == 0,
        onClick = remember {
            {
                // Clearing both messages keeps an error or notice from the other form from staying
                // visible after a switch.
                tab.intValue = 0; error.value = null; info.value = null
            }
        },
        text = { Text("ورود", fontWeight = if (tab.intValue == 0) FontWeight.Bold else FontWeight.Medium) },
    )
    Tab(
        selected = tab.intValue == 1,
        onClick = remember {
            {
                // This does the same as the login tab's handler, but selects index 1.
                tab.intValue = 1; error.value = null; info.value = null
            }
        },
        text = { Text("ثبت‌نام", fontWeight = if (tab.intValue == 1) FontWeight.Bold else FontWeight.Medium) },
    )
}
