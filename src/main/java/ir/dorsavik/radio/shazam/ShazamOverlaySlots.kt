package ir.dorsavik.radio.shazam

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary

/**
 * نگهدارندهٔ lambdaهای `@Composable` ثابتِ `ShazamOverlayActivity.kt`.
 */
object ShazamOverlaySlots {

  // آیکون بستن.
  internal val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "بستن",
        modifier = Modifier.size(18.dp),
        tint = TextSecondary)
  }

  // متن دکمهٔ تایید دسترسی.
  internal val grantAndStartLabel: @Composable RowScope.() -> Unit = {
    Text(text = "تایید دسترسی و شروع", fontSize = 13.sp, fontWeight = FontWeight.Bold)
  }

  // محتوای دکمهٔ پخش.
  internal val playInAppButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(6.dp))
    Text(text = "پخش در شایانیفای", fontSize = 14.sp, fontWeight = FontWeight.Bold)
  }

  // محتوای دکمهٔ آهنگ دیگر.
  internal val anotherSongButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Refresh,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = TextSecondary)
    Spacer(Modifier.width(4.dp))
    Text(text = "آهنگ دیگر", color = TextPrimary, fontSize = 12.sp)
  }

  // محتوای دکمهٔ تلاش دوباره.
  internal val tryAgainButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Refresh,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = Color.White)
    Spacer(Modifier.width(6.dp))
    Text(text = "تلاش دوباره", fontSize = 13.sp, fontWeight = FontWeight.Bold)
  }

  // متن دکمهٔ بستن.
  internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "بستن", color = TextSecondary, fontSize = 13.sp)
  }
}
