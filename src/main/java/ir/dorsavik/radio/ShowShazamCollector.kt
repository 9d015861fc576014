package ir.dorsavik.radio

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sets [showShazam] to `true` on every emitted value, whatever the emitted [Boolean] is.
 */
class ShowShazamCollector(
    private val showShazam: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    /**
     * This collector never writes false, so a false emission cannot close the sheet.
     */
    override suspend fun emit(value: Boolean) {
        showShazam.value = true
    }
}
