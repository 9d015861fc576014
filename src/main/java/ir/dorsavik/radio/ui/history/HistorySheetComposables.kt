/*
 * Holds one close-icon composable as a value on an object, so the lambda is built once and callers
 * reuse that instance as a slot argument.
 */
package ir.dorsavik.radio.ui.history

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.theme.TextSecondary

internal object HistorySheetComposables {
    /**
     * The description is read from LanguageStore.strings each time the lambda runs, not when the
     * object is initialised.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, LanguageStore.strings.close, Modifier.size(18.dp), tint = TextSecondary)
    }
}
