/*
 * Asks the user for the "display over other apps" permission before the Shazam bubble service is
 * started, as a dimmed dialog-like sheet drawn over a transparent window. The Activity checks the
 * permission in onCreate and again in every onResume; whenever it is granted it starts
 * ShazamBubbleService as a foreground service and finishes without a transition. Until then the
 * Compose sheet shows one of two states held in a single boolean: an introduction with a button to
 * the overlay-permission screen, or a restricted-settings guide with buttons to App Info and back
 * to the overlay screen. Returning from either settings screen triggers onResume, which closes the
 * loop.
 */
package ir.dorsavik.radio.shazam

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.DorsavikRadioTheme
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary

/**
 * Shown when the Shazam bubble needs the "Display over other apps"
 * permission and it isn't granted yet. The sheet explains why the permission
 * is needed and opens the system overlay-permission screen for this package
 * (`Settings.ACTION_MANAGE_OVERLAY_PERMISSION`).
 *
 * If the user reports that Android denied access, the sheet switches to a
 * "restricted" state with step-by-step help and a button that opens this
 * app's App Info screen (`Settings.ACTION_APPLICATION_DETAILS_SETTINGS`),
 * where restricted settings can be allowed, plus a button to retry the
 * overlay settings.
 *
 * As soon as the permission is granted, the bubble service is started and
 * this Activity closes.
 */
class ShazamPermissionActivity : ComponentActivity() {

    /**
     * Sets up the transparent edge-to-edge window, takes the early exit when the permission is
     * already there, and otherwise builds the whole sheet in Compose.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fully transparent window, so only the dimmed scrim drawn by the
        // content covers the app underneath.
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Draw the scrim edge-to-edge, behind the system bars.
        window.decorView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // With decor fitting turned off, content is laid out under the system bars, which is why
        // the scrim below adds statusBarsPadding and navigationBarsPadding itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Permission already granted: start the bubble and close right away.
        if (checkOverlayPermission()) {
            // A finish() inside onCreate sends the Activity straight to destruction without
            // onStart or onResume, so the service is started once here and not again by onResume.
            startBubbleService()
            finish()
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
            // The return skips setContent, so no sheet is ever composed for an Activity that is
            // already finishing.
            return
        }

        setContent {
            DorsavikRadioTheme {
                val colors = LocalDynamicColors.current
                // Drives every state-dependent choice below: icon, colors, title, body text, main
                // button target and which secondary control appears. It is false at first, so the
                // introduction is shown first.
                var showAppInfoHelp by remember { mutableStateOf(false) }
                // Closes the sheet without a transition animation.
                val backdropInteractionSource = remember { MutableInteractionSource() }
                // Remembered once so the same lambda instance serves both the scrim tap and the
                // close icon, and recomposition does not hand new lambdas to clickable.
                val closeSheet = remember {{
                    finish()
                    @Suppress("DEPRECATION")
                    overridePendingTransition(0, 0)
                }}

                // Full-screen dimmed scrim between the status and navigation
                // bars; a tap outside the inner sheet closes this Activity.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.55f))
                        .clickable(
                            interactionSource = backdropInteractionSource,
                            indication = null,
                            onClick = closeSheet,
                        )
                        .statusBarsPadding()
                        .navigationBarsPadding()
                        .padding(20.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The inner sheet swallows taps so they don't reach the scrim.
                    // `verticalScroll` keeps the buttons reachable when the content
                    // is taller than the screen (large fonts, small screens).
                    val innerInteractionSource = remember { MutableInteractionSource() }
                    // An empty handler still makes the Surface consume the tap, so a press inside
                    // the sheet never reaches the scrim's closeSheet.
                    val absorbInnerTap = remember {{ }}
                    // The border gradient runs from the theme accent at 60% alpha at the top to a
                    // fixed dark color at the bottom.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(
                                interactionSource = innerInteractionSource,
                                indication = null,
                                onClick = absorbInnerTap,
                            ),
                        shape = RoundedCornerShape(26.dp),
                        color = Color(0xF2161622),
                        shadowElevation = 20.dp,
                        border = BorderStroke(
                            1.dp,
                            Brush.verticalGradient(
                                listOf(colors.accent.copy(alpha = 0.6f), Color(0xFF2A2A3E))
                            ),
                        ),
                    ) {
                    // verticalScroll comes before padding in the chain, so the 22dp padding
                    // scrolls together with the content instead of staying fixed around it.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(22.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Small close button at the top end of the sheet.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The button is constrained to 28dp, smaller than the usual Material
                            // touch target, with a 22dp icon inside.
                            IconButton(
                                onClick = closeSheet,
                                modifier = Modifier.size(28.dp),
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Close,
                                    contentDescription = "بستن",
                                    modifier = Modifier.size(22.dp),
                                    tint = Color.White.copy(alpha = 0.72f),
                                )
                            }
                        }

                        // The badge background uses the same color as the icon at 18% alpha: the
                        // amber value in the restricted state, the theme accent otherwise.
                        Box(
                            modifier = Modifier
                                .size(64.dp)
                                .background(
                                    (if (showAppInfoHelp) Color(0xFFF59E0B) else colors.accent).copy(alpha = 0.18f),
                                    CircleShape,
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Lock marks the restricted state and Layers the introduction; the
                            // tint follows the same state switch.
                            Icon(
                                imageVector = if (showAppInfoHelp) Icons.Filled.Lock else Icons.Filled.Layers,
                                contentDescription = null,
                                modifier = Modifier.size(34.dp),
                                tint = if (showAppInfoHelp) Color(0xFFF59E0B) else colors.accentGlow,
                            )
                        }

                        Spacer(Modifier.height(16.dp))

                        // The title switches between a restricted-access heading and the
                        // introduction's heading.
                        Text(
                            text = if (showAppInfoHelp) {
                                "دسترسی محدود شده است 🔒"
                            } else {
                                "دسترسی پاپ‌آپ شزم (شناور روی سایر برنامه‌ها)"
                            },
                            color = TextPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        )

                        Spacer(Modifier.height(10.dp))

                        // Only one of these two explanations is shown at a time; the restricted
                        // branch adds the numbered guide after its text.
                        if (showAppInfoHelp) {
                            Text(
                                text = "اندروید ۱۵ این دسترسی را برای اپ‌هایی که خارج از گوگل‌پلی نصب شده‌اند محدود می‌کند. برای فعال‌سازی، مراحل زیر را انجام دهید:",
                                color = TextSecondary,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 20.sp,
                            )

                            Spacer(Modifier.height(14.dp))

                            // Step numbers are passed explicitly, so reordering or inserting a
                            // step means renumbering the calls by hand.
                            HelpStep(1, "دکمه «رفتن به تنظیمات اپ» را بزنید.")
                            HelpStep(2, "روی منوی سه‌نقطه (⋮) گوشه بالا بزنید.")
                            HelpStep(3, "گزینه «Allow restricted settings» را انتخاب و تایید کنید.")
                            HelpStep(4, "برگردید و دوباره روی «فعال‌سازی دسترسی شناور» بزنید.")
                        } else {
                            Text(
                                text = "برای اینکه شزم بتواند بدون متوقف کردن ویدیوی اینستاگرام یا یوتیوب، صدا را مستقیم روی برنامه‌ها بشنود و شناسایی کند، دسترسی «نمایش روی سایر برنامه‌ها» را یک‌بار فعال کنید.",
                                color = TextSecondary,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 20.sp,
                            )
                        }

                        Spacer(Modifier.height(22.dp))

                        // Color, label and click target of the primary button are all chosen from
                        // showAppInfoHelp, so one Button serves both states.
                        val actionContainerColor = if (showAppInfoHelp) Color(0xFFF59E0B) else colors.accent
                        val actionLabel = if (showAppInfoHelp) {
                            "رفتن به تنظیمات اپ"
                        } else {
                            "فعالسازی دستری پپ‌اپ شزم"
                        }
                        // Keyed on showAppInfoHelp, so a new lambda is made when the state flips;
                        // at click time it opens App Info in the restricted state and the
                        // overlay-permission screen otherwise.
                        val actionOnClick = remember(showAppInfoHelp) {{
                            if (showAppInfoHelp) {
                                openAppInfoSettings()
                            } else {
                                openOverlaySettings()
                            }
                        }}
                        // Full width and 48dp high, matching the secondary button below so both
                        // stack evenly in the restricted state.
                        Button(
                            onClick = actionOnClick,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = actionContainerColor,
                            ),
                        ) {
                            Text(actionLabel, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }

                        // The second button exists only in the restricted state, giving a direct
                        // way back to the overlay-permission screen next to the App Info button.
                        if (showAppInfoHelp) {
                            Spacer(Modifier.height(10.dp))
                            val overlaySettingsLabel = "فعالسازی دستری پپ‌اپ شزم"
                            // Resetting the flag before leaving means that if the user returns and
                            // the permission is still missing, onResume keeps the Activity open
                            // and the sheet shows the introduction again, not the guide.
                            val overlaySettingsOnClick = remember {{
                                // Leave the help state and retry the overlay settings screen.
                                showAppInfoHelp = false
                                openOverlaySettings()
                            }}
                            Button(
                                onClick = overlaySettingsOnClick,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp),
                                shape = RoundedCornerShape(14.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = colors.accent,
                                ),
                            ) {
                                Text(overlaySettingsLabel, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                        // In the introduction state a small tappable note takes the place of the
                        // second button.
                        if (!showAppInfoHelp) {
                            Spacer(Modifier.height(10.dp))
                            val helpText = "اگر پیام «App was denied access» دیدید، دسترسی توسط اندروید محدود شده است. برای راهنمای رفع آن ضربه بزنید."
                            // Nothing checks that access was actually denied; the switch to the
                            // guide depends only on the user tapping this note.
                            val helpOnClick = remember {{ showAppInfoHelp = true }}
                            Text(
                                text = helpText,
                                color = TextTertiary,
                                fontSize = 11.sp,
                                textAlign = TextAlign.Center,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = helpOnClick)
                                    .padding(6.dp),
                            )
                        }
                    }
                    }
                }
            }
        }
    }

    /**
     * Re-checks the permission whenever this Activity comes back to the
     * foreground, e.g. after returning from the system settings screens.
     */
    override fun onResume() {
        // Also runs right after onCreate on first display; at that point the check normally still
        // fails, since onCreate already handled the granted case.
        super.onResume()
        // If overlay access is now granted, start the service and close;
        // otherwise keep showing the sheet.
        if (checkOverlayPermission()) {
            // Same exit sequence as in onCreate: start the service, then finish with no animation
            // so the sheet just disappears.
            startBubbleService()
            finish()
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Overlay permission exists as a runtime check only from API 23; on older releases it is
     * treated as granted, so the sheet is never shown there.
     */
    private fun checkOverlayPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Settings.canDrawOverlays reads the current grant each call, so the answer reflects
            // changes made in the settings screen while this Activity was paused.
            Settings.canDrawOverlays(this)
        } else {
            true
        }
    }

    /**
     * The package URI narrows the system screen to this app's toggle.
     */
    private fun openOverlaySettings() {
        // Below API 23 this does nothing, which is consistent with checkOverlayPermission
        // reporting true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName"),
                    ),
                )
            } catch (t: Throwable) {
                // A failed launch (for example no Activity handling the action) is only logged;
                // the sheet stays up and the user can tap again.
                Log.e("ShazamPermission", "overlay settings intent failed", t)
            }
        }
    }

    /**
     * Opens this package's App Info page, the screen the restricted-settings guide walks the user
     * through; unlike the overlay screen it is not limited by API level.
     */
    private fun openAppInfoSettings() {
        try {
            startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:$packageName"),
                ),
            )
        } catch (t: Throwable) {
            // As with the overlay screen, a failure is logged and the sheet remains open.
            Log.e("ShazamPermission", "app info intent failed", t)
        }
    }

    /**
     * Called only after the overlay permission check has passed, from both onCreate and onResume.
     */
    private fun startBubbleService() {
        val intent = Intent(this, ShazamBubbleService::class.java)
        try {
            // ContextCompat uses startForegroundService on API 26 and later and plain startService
            // before that.
            ContextCompat.startForegroundService(this, intent)
        } catch (t: Throwable) {
            // A start failure is caught and logged, and the caller still finishes the Activity, so
            // the user sees the sheet close either way.
            Log.e("ShazamPermissionActivity", "bubble service start failed", t)
        }
    }
}

/** One numbered line of the restricted-settings help. */
@Composable
private fun HelpStep(number: Int, text: String) {
    // Top alignment keeps the number badge level with the first line of a step whose text wraps
    // onto several lines.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Uses the same amber value as the restricted state's icon, badge and button, so the steps
        // match that state's look.
        Box(
            modifier = Modifier.size(22.dp).background(Color(0xFFF59E0B).copy(alpha = 0.18f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(number.toString(), color = Color(0xFFF59E0B), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text all width left after the 22dp badge and 10dp gap, letting long
        // steps wrap instead of pushing the badge aside.
        Text(text, color = TextSecondary, fontSize = 13.sp, lineHeight = 20.sp, modifier = Modifier.weight(1f))
    }
}
