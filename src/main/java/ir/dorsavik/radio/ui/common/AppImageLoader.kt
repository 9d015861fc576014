package ir.dorsavik.radio.ui.common

import android.content.Context

import coil.ImageLoader

/**
 * Process-wide Coil loader, created lazily from the application context.
 */
object AppImageLoader {
    /**
     * Volatile lets threads see the published loader without taking the lock.
     */
    @Volatile
    private var instance: ImageLoader? = null

    fun get(context: Context): ImageLoader =
        instance ?: synchronized(this) {
            // The second check stops two threads that both saw null from each building a loader.
            instance ?: ImageLoader(context.applicationContext).also { instance = it }
        }
}
