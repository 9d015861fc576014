/*
 * Renders the home-screen player widget from the shared player state and turns taps on its buttons
 * back into player commands. updateAllWidgets reads a snapshot of the station, playing and live
 * flags, loads and rounds the track artwork off the main thread with Coil, then builds one
 * RemoteViews per widget id on the main thread and pushes it. Button taps arrive as broadcasts to
 * this same provider. onReceive makes sure the player is initialized, runs the command and asks
 * for a fresh render. A shared counter drops renders that a newer request has overtaken.
 */
package ir.dorsavik.radio.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View
import android.widget.RemoteViews
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import ir.dorsavik.radio.MainActivity
import ir.dorsavik.radio.R
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.player.RadioPlayer
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RadioAppWidgetProvider : AppWidgetProvider() {

    companion object {
        /**
         * onReceive acts on these three action strings on top of the base class handling, and each
         * is set on an explicit intent aimed at this class.
         */
        const val ACTION_PLAY_PAUSE = "ir.dorsavik.radio.widget.ACTION_PLAY_PAUSE"
        const val ACTION_NEXT = "ir.dorsavik.radio.widget.ACTION_NEXT"
        const val ACTION_PREV = "ir.dorsavik.radio.widget.ACTION_PREV"

        /**
         * SupervisorJob keeps one failed render from cancelling the scope, so later updates can
         * still launch on it. The IO dispatcher keeps the artwork load and decode off the main
         * thread.
         */
        private val widgetScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /** Counts the updates asked for, so one that finishes after a newer one pushes nothing. */
        private val updates = AtomicInteger()

        /**
         * Returns without work when no manager is available or no widget of this provider is
         * placed. Otherwise it takes a ticket from updates before launching, so ticket order
         * follows call order even when the coroutines finish out of order.
         */
        fun updateAllWidgets(context: Context) {
            val appContext = context.applicationContext
            val manager = AppWidgetManager.getInstance(appContext) ?: return
            val componentName = ComponentName(appContext, RadioAppWidgetProvider::class.java)
            val ids = manager.getAppWidgetIds(componentName)
            if (ids.isEmpty()) return

            val update = updates.incrementAndGet()
            widgetScope.launch {
                // State is read once, at the start of the coroutine. The render shows these values
                // even if the player changes while the artwork loads, and that is why the ticket
                // check lets a newer request win.
                val station = RadioPlayer.currentStation.value
                val isPlaying = RadioPlayer.isPlaying.value
                val isLive = RadioPlayer.isLive.value

                // With no station or a blank track title, the title falls back to one of two fixed
                // strings chosen by live mode. The artist falls back to the station's display
                // name, then to a fixed name.
                val trackTitle = station?.displayTrackTitle?.takeIf { it.isNotBlank() }
                    ?: if (isLive) "رادیو شایانیفای" else "موزیک انتخابی"
                val trackArtist = station?.displayArtist?.takeIf { it.isNotBlank() }
                    ?: station?.displayName ?: "Dorsavik Radio"

                val artworkUrl = station?.currentTrackArtwork
                // A non-success result and any thrown error both yield null, and the logo is shown
                // instead.
                val artworkBitmap = if (!artworkUrl.isNullOrBlank()) {
                    try {
                        val absoluteUrl = ApiClient.absolute(artworkUrl)
                        // Hardware bitmaps are disabled so the decoded image can be drawn onto the
                        // software Canvas in getRoundedCornerBitmap.
                        val request = ImageRequest.Builder(appContext)
                            .data(absoluteUrl)
                            .size(240, 240)
                            .allowHardware(false)
                            .build()
                        
                        val result = ImageLoader(appContext).execute(request)
                        if (result is SuccessResult) {
                            val drawable = result.drawable
                            // toBitmap(240, 240) scales to exactly 240 by 240 whatever the decoded
                            // size. The rounding pass therefore always works on a 240-pixel
                            // square, where a 36-pixel radius is 15% of the side.
                            val bitmapOriginal: Bitmap = drawable.toBitmap(240, 240)
                            getRoundedCornerBitmap(bitmapOriginal, 36f)
                        } else {
                            null
                        }
                    } catch (e: Throwable) {
                        null
                    }
                } else null

                // All RemoteViews are built and pushed on the main thread after the artwork work
                // finishes, unless a newer update was asked for meanwhile: its snapshot is newer.
                withContext(Dispatchers.Main) {
                    // Example: call A takes ticket 1, then call B takes ticket 2. If A's artwork
                    // finishes last, updates.get() is 2, not 1, so A returns without pushing
                    // anything.
                    if (update != updates.get()) return@withContext
                    for (appWidgetId in ids) {
                        // Each widget id gets an identical, freshly built RemoteViews. ids was
                        // taken when the call was made, so a widget added later waits for the next
                        // update.
                        val layoutId = R.layout.widget_radio_player
                        val views = RemoteViews(appContext.packageName, layoutId)

                        views.setTextViewText(R.id.widget_title, trackTitle)
                        views.setTextViewText(R.id.widget_artist, trackArtist)

                        // Playlist display badges and control visibility
                        if (isLive) {
                            views.setViewVisibility(R.id.widget_badge, View.VISIBLE)
                            views.setTextViewText(R.id.widget_badge, "● LIVE RADIO")
                        } else {
                            val trackCount = station?.tracks?.size ?: 0
                            if (trackCount > 1) {
                                views.setViewVisibility(R.id.widget_badge, View.VISIBLE)
                                // The wrapped index counts from zero, so index 2 of 5 tracks shows
                                // "TRACK 3 / 5". With 0 or 1 tracks the badge is hidden.
                                val currentIdx = (station?.normalizedIndex ?: 0) + 1
                                views.setTextViewText(R.id.widget_badge, "TRACK $currentIdx / $trackCount")
                            } else {
                                views.setViewVisibility(R.id.widget_badge, View.GONE)
                            }
                        }

                        // Apply artwork or logo
                        if (artworkBitmap != null) {
                            views.setImageViewBitmap(R.id.widget_artwork, artworkBitmap)
                        } else {
                            views.setImageViewResource(R.id.widget_artwork, R.drawable.ic_logo)
                        }

                        // Play/Pause icon
                        val playPauseIcon = if (isPlaying) R.drawable.ic_widget_pause else R.drawable.ic_widget_play
                        // The icon shows the action a tap would take: pause while playing, play
                        // otherwise.
                        views.setImageViewResource(R.id.widget_btn_play_pause, playPauseIcon)

                        // Toggle skip button visibility for live radio
                        val skipVisibility = if (isLive) View.GONE else View.VISIBLE
                        // The skip buttons are hidden in live mode, so next and previous taps can
                        // only come from playlist mode.
                        views.setViewVisibility(R.id.widget_btn_next, skipVisibility)
                        views.setViewVisibility(R.id.widget_btn_prev, skipVisibility)

                        // Click listeners

                        // 1. Open App Activity on tap
                        val launchIntent = Intent(appContext, MainActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                        // widgets and updates. Android 12 and later require an explicit mutability
                        // flag such as FLAG_IMMUTABLE.
                        val launchPendingIntent = PendingIntent.getActivity(
                            appContext, 0, launchIntent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                        // The root, the artwork and the info area all open the app. CLEAR_TOP
                        // clears any activities above an existing MainActivity instead of stacking
                        // a new one on top.
                        views.setOnClickPendingIntent(R.id.widget_root, launchPendingIntent)
                        views.setOnClickPendingIntent(R.id.widget_artwork, launchPendingIntent)
                        views.setOnClickPendingIntent(R.id.widget_info, launchPendingIntent)

                        // 2. Broadcast actions
                        // Play/Pause
                        val playPauseIntent = Intent(appContext, RadioAppWidgetProvider::class.java).apply {
                            action = ACTION_PLAY_PAUSE
                        }
                        // Request codes 1 to 3 keep the three broadcast PendingIntents apart.
                        // Their actions already differ, so the codes add a second distinction.
                        views.setOnClickPendingIntent(
                            R.id.widget_btn_play_pause,
                            PendingIntent.getBroadcast(
                                appContext, 1, playPauseIntent,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        )

                        // Next
                        val nextIntent = Intent(appContext, RadioAppWidgetProvider::class.java).apply {
                            action = ACTION_NEXT
                        }
                        views.setOnClickPendingIntent(
                            R.id.widget_btn_next,
                            PendingIntent.getBroadcast(
                                appContext, 2, nextIntent,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        )

                        // Prev
                        val prevIntent = Intent(appContext, RadioAppWidgetProvider::class.java).apply {
                            action = ACTION_PREV
                        }
                        views.setOnClickPendingIntent(
                            R.id.widget_btn_prev,
                            PendingIntent.getBroadcast(
                                appContext, 3, prevIntent,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        )

                        // Pushes the full view set, which replaces whatever this widget showed
                        // before.
                        manager.updateAppWidget(appWidgetId, views)
                    }
                }
            }
        }

        /**
         * Draws an antialiased rounded rectangle as a mask. SRC_IN then keeps the source pixels
         * only where the mask is opaque, so the corners end up transparent. ARGB_8888 keeps that
         * alpha, and the input bitmap is left unchanged.
         */
        private fun getRoundedCornerBitmap(bitmap: Bitmap, cornerRadius: Float): Bitmap {
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
            
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
            
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            
            return output
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // The given ids are ignored and every widget of this provider is re-rendered, which covers
        // the same ids.
        updateAllWidgets(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super runs first so the base class still dispatches the standard widget broadcasts, such
        // as the update that reaches onUpdate.
        super.onReceive(context, intent)
        when (intent.action) {
            ACTION_PLAY_PAUSE -> {
                val appContext = context.applicationContext
                // The broadcast can reach this receiver before anything else has set up the
                // player, so the player is initialized from the application context before the
                // command. The render that follows reads whatever state the command left.
                RadioPlayer.ensureInitialized(appContext)
                RadioPlayer.togglePlayPause()
                updateAllWidgets(context)
            }
            ACTION_NEXT -> {
                val appContext = context.applicationContext
                RadioPlayer.ensureInitialized(appContext)
                // Moves to the following track, then re-renders so the badge, title and artwork
                // follow it.
                RadioPlayer.nextTrack()
                updateAllWidgets(context)
            }
            ACTION_PREV -> {
                val appContext = context.applicationContext
                RadioPlayer.ensureInitialized(appContext)
                // Mirrors the next-track branch, stepping back one track before the re-render.
                RadioPlayer.prevTrack()
                updateAllWidgets(context)
            }
        }
    }
}
