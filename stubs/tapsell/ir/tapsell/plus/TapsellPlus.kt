// Stand-in for the Tapsell Plus ad SDK, which no package registry serves. It holds only the
// members this app calls, fetches nothing and never has an ad: initialisation fails, a banner
// request answers with a new response id, and showing it reports that there is no ad.
package ir.tapsell.plus

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import ir.tapsell.plus.model.AdNetworkError
import ir.tapsell.plus.model.AdNetworks
import ir.tapsell.plus.model.TapsellPlusAdModel
import ir.tapsell.plus.model.TapsellPlusErrorModel

private const val NO_AD = "No ad: Tapsell Plus is a stand-in in this build"

object TapsellPlus {
    fun initialize(context: Context, appKey: String, listener: TapsellPlusInitListener) {
        listener.onInitializeFailed(null, AdNetworkError(NO_AD))
    }

    fun setGDPRConsent(context: Context, consent: Boolean) {}

    private var responses = 0

    fun requestStandardBannerAd(activity: Activity, zoneId: String, callback: AdRequestCallback) {
        callback.response(TapsellPlusAdModel("$zoneId-${++responses}"))
    }

    fun showStandardBannerAd(activity: Activity, responseId: String, container: ViewGroup, listener: AdShowListener) {
        listener.onError(TapsellPlusErrorModel(NO_AD))
    }

    fun destroyStandardBanner(activity: Activity, responseId: String, container: ViewGroup) {}
}

interface TapsellPlusInitListener {
    fun onInitializeSuccess(adNetworks: AdNetworks?)
    fun onInitializeFailed(adNetworks: AdNetworks?, error: AdNetworkError?)
}

open class AdRequestCallback {
    open fun response(tapsellPlusAdModel: TapsellPlusAdModel?) {}
    open fun error(message: String) {}
}

open class AdShowListener {
    open fun onOpened(tapsellPlusAdModel: TapsellPlusAdModel?) {}
    open fun onError(error: TapsellPlusErrorModel?) {}
}
