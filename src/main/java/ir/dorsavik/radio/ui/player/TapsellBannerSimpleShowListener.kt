/*
 * Works like TapsellBannerShowListener, but errors are not logged. Opening marks the shared flag
 * as shown, and an error calls the optional failure callback.
 */
package ir.dorsavik.radio.ui.player

import androidx.compose.runtime.MutableState
import ir.tapsell.plus.AdShowListener
import ir.tapsell.plus.model.TapsellPlusAdModel
import ir.tapsell.plus.model.TapsellPlusErrorModel

internal class TapsellBannerSimpleShowListener(
    private val adShownState: MutableState<Boolean>,
    private val onAdFailed: (() -> Unit)?,
) : AdShowListener() {
    override fun onOpened(tapsellPlusAdModel: TapsellPlusAdModel?) {
        super.onOpened(tapsellPlusAdModel)
        adShownState.value = true
    }

    override fun onError(error: TapsellPlusErrorModel?) {
        super.onError(error)
        // With a null onAdFailed, a show error leaves no trace and adShownState keeps its previous
        // value.
        onAdFailed?.invoke()
    }
}
