package ir.dorsavik.radio.shazam

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.ui.theme.TextSecondary

/**
 * نگهدارندهٔ lambdaهای `@Composable` ثابتِ `ShazamPermissionActivity.kt`.
 */
object ShazamPermissionSlots {

  // آیکون بستن.
  internal val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "بستن",
        tint = TextSecondary)
  }

  // متن دکمهٔ رفتن به تنظیمات اپ.
  internal val appSettingsButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "رفتن به تنظیمات اپ",
        color = Color.Black,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold)
  }

  // متن دکمهٔ فعال‌سازی دسترسی شناور.
  internal val overlayAccessButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "فعال\u200cسازی دسترسی شناور", fontSize = 14.sp, fontWeight = FontWeight.Bold)
  }

  // متن دکمهٔ فعال‌سازی دسترسی شناور.
  internal val overlayAccessRetryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "فعال\u200cسازی دسترسی شناور", fontSize = 14.sp, fontWeight = FontWeight.Bold)
  }
}
