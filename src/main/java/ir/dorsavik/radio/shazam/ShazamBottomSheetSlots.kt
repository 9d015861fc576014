package ir.dorsavik.radio.shazam

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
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
 * نگهدارندهٔ lambdaهای `@Composable` ثابتِ `ShazamBottomSheet.kt`.
 */
object ShazamBottomSheetSlots {

  // آیکون بستن.
  internal val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "بستن",
        tint = TextSecondary)
  }

  // متن دکمهٔ «تایید و شروع».
  internal val confirmAndStartLabel: @Composable RowScope.() -> Unit = {
    Text(text = "تایید و شروع", fontWeight = FontWeight.Bold)
  }

  // محتوای دکمهٔ پخش در رادیو.
  internal val playInRadioButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text(text = "پخش فوری در رادیو", fontSize = 15.sp, fontWeight = FontWeight.Bold)
  }

  // محتوای دکمهٔ شناسایی آهنگ دیگر.
  internal val recognizeAnotherButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Refresh, contentDescription = null, tint = TextSecondary)
    Spacer(Modifier.width(8.dp))
    Text(text = "شناسایی آهنگ دیگر", color = TextPrimary, fontSize = 13.sp)
  }

  // محتوای دکمهٔ تلاش مجدد.
  internal val retryButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Refresh, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text(text = "تلاش مجدد", fontWeight = FontWeight.Bold)
  }
}
