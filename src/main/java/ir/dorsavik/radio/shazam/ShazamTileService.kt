/*
 * Quick Settings tile that starts song recognition when tapped. Each time the panel shows it, the
 * tile is reset to inactive with its label. A tap checks the microphone permission and opens one
 * of two activities: the overlay when the permission is missing, or ShazamPermissionActivity when
 * it is granted. Each launcher builds an intent and wraps the launch in a Runnable. The Runnable
 * runs at once, or after the user unlocks the device if it is locked.
 */
package ir.dorsavik.radio.shazam

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.app.PendingIntent
import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import android.util.Log
import androidx.core.content.ContextCompat

/**
 * Quick Settings tile that starts Shazam recognition, asking for the microphone
 * permission first if it is not granted yet.
 */
class ShazamTileService : TileService() {

    override fun onStartListening() {
        super.onStartListening()
        // qsTile can be null here, in which case apply is skipped and nothing is updated.
        qsTile?.apply {
            state = Tile.STATE_INACTIVE
            label = "شزم شایانیفای"
            updateTile()
        }
    }

    override fun onClick() {
        super.onClick()
        // Catching Throwable stops a failing check or launch from escaping the click callback, but
        // it only covers work done synchronously here.
        try {
            // Check if Record Audio permission is granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Returning here means the recorder is never launched without RECORD_AUDIO; the
                // overlay is opened instead.
                launchOverlayForPermission()
                return
            }

            // Permission is granted, launch the recorder
            launchBubbleRecorder()
        } catch (e: Throwable) {
            Log.e("ShazamTileService", "onClick failed", e)
        }
    }

    private fun launchBubbleRecorder() {
        // Route tile clicks through ShazamPermissionActivity.
        val intent = Intent(this, ShazamPermissionActivity::class.java).apply {
            // NEW_TASK is needed because the activity starts from a service context, and
            // CLEAR_TASK drops any task left from an earlier tap.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        }

        val action = Runnable {
            try {
                // From API 34 the PendingIntent overload is used. Its fixed request code together
                // with FLAG_UPDATE_CURRENT means repeated taps reuse one PendingIntent instead of
                // creating new ones.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val pi = PendingIntent.getActivity(
                        this,
                        1007,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    startActivityAndCollapse(pi)
                } else {
                    @Suppress("DEPRECATION")
                    startActivityAndCollapse(intent)
                }
            } catch (e: Throwable) {
                // Launch failures are only logged, so the tile simply does nothing visible.
                Log.e("ShazamTileService", "bubble launch failed", e)
            }
        }

        // On a locked device, unlockAndRun asks the user to unlock first and runs the action only
        // after that succeeds.
        if (isLocked) {
            unlockAndRun(action)
        } else {
            action.run()
        }
    }

    private fun launchOverlayForRecording() {
        val intent = Intent(this, ShazamOverlayActivity::class.java).apply {
            action = "ir.dorsavik.radio.ACTION_SHAZAM_OVERLAY"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        }

        val action = Runnable {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val pi = PendingIntent.getActivity(
                        this,
                        1006,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    startActivityAndCollapse(pi)
                } else {
                    @Suppress("DEPRECATION")
                    startActivityAndCollapse(intent)
                }
            } catch (e: Throwable) {
                Log.e("ShazamTileService", "overlay launch failed", e)
            }
        }

        if (isLocked) {
            unlockAndRun(action)
        } else {
            action.run()
        }
    }

    private fun launchOverlayForPermission() {
        val intent = Intent(this, ShazamOverlayActivity::class.java).apply {
            action = "ir.dorsavik.radio.ACTION_SHAZAM_OVERLAY"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        }

        val action = Runnable {
            // This Runnable has no try of its own. When it runs directly, errors reach onClick's
            // catch; after an unlock, they do not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val pi = PendingIntent.getActivity(
                    this,
                    1005,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                startActivityAndCollapse(pi)
            } else {
                @Suppress("DEPRECATION")
                startActivityAndCollapse(intent)
            }
        }

        if (isLocked) {
            unlockAndRun(action)
        } else {
            action.run()
        }
    }
}
