/*
 * Handles the reply to a Tapsell standard banner request. A usable reply stores its id in both the
 * Ref and the Compose state, where a disposer can read it to destroy the banner. It then shows the
 * banner on the UI thread with a TapsellBannerShowListener. Request errors, an empty id, a
 * finishing or destroyed activity, and exceptions while showing all end in the optional onAdFailed
 * callback.
 */
package ir.dorsavik.radio.ui.player

import android.app.Activity
import android.util.Log
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import ir.tapsell.plus.AdRequestCallback
import ir.tapsell.plus.TapsellPlus
import ir.tapsell.plus.model.TapsellPlusAdModel
import kotlin.jvm.internal.Ref

internal class TapsellStandardBannerCallback(
    private val currentAct: Activity,
    private val onAdFailed: (() -> Unit)?,
    private val activeResponseId: Ref.ObjectRef<String?>,
    private val responseIdState: MutableState<String?>,
    private val containerRefState: MutableState<FrameLayout?>,
    private val adShownState: MutableState<Boolean>,
) : AdRequestCallback() {

    override fun response(tapsellPlusAdModel: TapsellPlusAdModel?) {
        super.response(tapsellPlusAdModel)
        val responseId = tapsellPlusAdModel?.responseId
        // Failure is checked before anything is stored, so a rejected reply leaves the stored id
        // unchanged.
        if (responseId.isNullOrEmpty() || currentAct.isFinishing || currentAct.isDestroyed) {
            onAdFailed?.invoke()
            return
        }
        // The id is stored before showing so that cleanup can still find it if showing fails.
        activeResponseId.element = responseId
        responseIdState.value = responseId
        // If no container is set yet, the id stays recorded but nothing is shown and no failure is
        // reported.
        val layout = containerRefState.value
        layout?.let { container ->
            // The banner must be attached on the main thread.
            currentAct.runOnUiThread {
                showAd(currentAct, responseId, container, onAdFailed, adShownState)
            }
        }
    }

    private fun showAd(
        activity: Activity,
        responseId: String,
        container: FrameLayout,
        onAdFailed: (() -> Unit)?,
        adShownState: MutableState<Boolean>,
    ) {
        // Exceptions the SDK throws here are logged and treated the same as a show error.
        try {
            val listener = TapsellBannerShowListener(adShownState, onAdFailed)
            TapsellPlus.showStandardBannerAd(activity, responseId, container, listener)
        } catch (e: Exception) {
            Log.e("TapsellBanner", "Show exception", e)
            onAdFailed?.invoke()
        }
    }

    override fun error(message: String) {
        super.error(message)
        Log.e("TapsellBanner", "Request error: $message")
        onAdFailed?.invoke()
    }
}
