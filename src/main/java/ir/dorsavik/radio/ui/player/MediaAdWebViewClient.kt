/*
 * Hands each link the WebView tries to follow to an outside app through an ACTION_VIEW intent,
 * instead of loading it in place.
 */
package ir.dorsavik.radio.ui.player

import android.content.Context
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class MediaAdWebViewClient(
    private val ctx: Context,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // With no request or URL, returning false lets the WebView load normally.
        val url = request?.url ?: return false
        return try {
            // NEW_TASK is needed when ctx is not an Activity. If no app can open the URL, the
            // catch returns false and the WebView loads it itself.
            ctx.startActivity(Intent(Intent.ACTION_VIEW, url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (_: Exception) { false }
    }
}
