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
import ir.dorsavik.radio.ui.theme.TextPrimary as textPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary as textSecondary

/**
 * نگهدارندهٔ lambdaهای `@Composable` ثابتِ `ShazamBottomSheet.kt`.
 */
object ComposableSingletonsShazamBottomSheet {

  // lambda-1: آیکون بستن.
  internal val lambda1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "بستن",
        tint = textSecondary)
  }

  // lambda-2: متن دکمهٔ «تایید و شروع».
  internal val lambda2: @Composable RowScope.() -> Unit = {
    Text(text = "تایید و شروع", fontWeight = FontWeight.Bold)
  }

  // lambda-3: محتوای دکمهٔ پخش در رادیو.
  internal val lambda3: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text(text = "پخش فوری در رادیو", fontSize = 15.sp, fontWeight = FontWeight.Bold)
  }

  // lambda-4: محتوای دکمهٔ شناسایی آهنگ دیگر.
  internal val lambda4: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Refresh, contentDescription = null, tint = textSecondary)
    Spacer(Modifier.width(8.dp))
    Text(text = "شناسایی آهنگ دیگر", color = textPrimary, fontSize = 13.sp)
  }

  // lambda-5: محتوای دکمهٔ تلاش مجدد.
  internal val lambda5: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Refresh, contentDescription = null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text(text = "تلاش مجدد", fontWeight = FontWeight.Bold)
  }
}
