package ir.dorsavik.radio.ui.story

import android.content.Context
import android.graphics.Bitmap

import androidx.core.graphics.drawable.toBitmap

import coil.request.ImageRequest
import coil.request.SuccessResult

import ir.dorsavik.radio.ui.common.AppImageLoader

/**
 * Loads the artwork through Coil as a software bitmap.
 * Returns null when there is no URL, the request fails or throws.
 */
internal suspend fun loadCoverBitmap(
    context: Context,
    artworkUrl: String?,
): Bitmap? {
    if (artworkUrl == null) return null
    return runCatching {
        val loader = AppImageLoader.get(context)
        // Hardware bitmaps are disabled so the bitmap allows direct pixel access.
        val request = ImageRequest.Builder(context)
            .data(artworkUrl)
            .allowHardware(false)
            .build()
        // An error result fails this cast and yields null.
        val result = loader.execute(request) as? SuccessResult
        result?.drawable?.toBitmap()
    }.getOrNull()
}
