/*
 * Reacts to the outcome of showing a banner. Opening sets the shared shown flag to true, and a
 * show error is logged under the TapsellBanner tag and reported to the optional failure callback.
 */
package ir.dorsavik.radio.ui.player

import android.util.Log
import androidx.compose.runtime.MutableState
import ir.tapsell.plus.AdShowListener
import ir.tapsell.plus.model.TapsellPlusAdModel
import ir.tapsell.plus.model.TapsellPlusErrorModel

internal class TapsellBannerShowListener(
    private val adShownState: MutableState<Boolean>,
    private val onAdFailed: (() -> Unit)?,
) : AdShowListener() {
    override fun onOpened(tapsellPlusAdModel: TapsellPlusAdModel?) {
        super.onOpened(tapsellPlusAdModel)
        adShownState.value = true
    }

    override fun onError(error: TapsellPlusErrorModel?) {
        super.onError(error)
        Log.e("TapsellBanner", "Show error: ${error?.errorMessage}")
        // With a null callback, the error is only logged.
        onAdFailed?.invoke()
    }
}
