/*
 * Gives the process one startup point that first hands the application context to each of the
 * app's stores and managers, then starts the Tapsell Plus ad SDK. The ad setup sits inside a try
 * block, so an exception there is logged and start-up goes on.
 */
package ir.dorsavik.radio

import android.app.Application
import android.util.Log
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.HistoryStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.StationStore
import ir.dorsavik.radio.notifications.NotificationSyncManager
import ir.dorsavik.radio.player.EqualizerManager
import ir.tapsell.plus.TapsellPlus
import ir.tapsell.plus.TapsellPlusInitListener
import ir.tapsell.plus.model.AdNetworkError
import ir.tapsell.plus.model.AdNetworks

class RadioApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // These calls run in Application.onCreate, so each singleton has its context before any
        // activity or service of the app is created.
        StationStore.init(this)
        AuthStore.init(this)
        OfflineStore.init(this)
        HistoryStore.init(this)
        LanguageStore.init(this)
        EqualizerManager.init(this)
        NotificationSyncManager.init(this)
        try {
            // The result arrives later through the listener, and both outcomes are only logged, so
            // the app behaves the same whether or not ads are ready.
            TapsellPlus.initialize(this, "YOUR_TAPSELL_APP_KEY", object : TapsellPlusInitListener {
                override fun onInitializeSuccess(adNetworks: AdNetworks?) {
                    Log.d("RadioApp", "TapsellPlus initialized successfully")
                }
                override fun onInitializeFailed(adNetworks: AdNetworks?, error: AdNetworkError?) {
                    Log.e("RadioApp", "TapsellPlus init failed: ${error?.errorMessage}")
                }
            })
            // Consent is passed right after the initialize call returns, not from the success
            // callback.
            TapsellPlus.setGDPRConsent(this, true)
        } catch (e: Exception) {
            Log.e("RadioApp", "TapsellPlus init exception", e)
        }
    }
}
