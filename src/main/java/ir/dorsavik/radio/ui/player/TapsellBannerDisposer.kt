/*
 * Destroys a Tapsell standard banner when its Compose effect is disposed. It uses the response id
 * and container that were recorded in shared holders when the banner was requested.
 */
package ir.dorsavik.radio.ui.player

import android.app.Activity
import android.widget.FrameLayout
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import ir.tapsell.plus.TapsellPlus
import kotlin.jvm.internal.Ref

internal class TapsellBannerDisposer(
    private val activeResponseId: Ref.ObjectRef<String?>,
    private val currentAct: Activity?,
    private val responseIdState: MutableState<String?>,
    private val containerRefState: MutableState<FrameLayout?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Prefers the id in the Ref and falls back to the Compose state value.
        val responseId = activeResponseId.element ?: responseIdState.value
        val layout = containerRefState.value
        // Nothing is destroyed unless the activity, the id and the container are all present.
        currentAct?.let { activity ->
            if (responseId != null && layout != null) {
                try {
                    // SDK exceptions during teardown are swallowed so that disposal does not throw
                    // them.
                    TapsellPlus.destroyStandardBanner(activity, responseId, layout)
                } catch (_: Exception) {
                }
            }
        }
    }
}
