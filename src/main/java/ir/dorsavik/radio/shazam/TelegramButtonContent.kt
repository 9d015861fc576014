/*
 * Draws the inside of the Telegram button: a small white spinner while the busy flag is set,
 * otherwise the Telegram icon and a fixed label.
 */
package ir.dorsavik.radio.shazam

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dorsavik.radio.R

/**
 * The RowScope receiver is the Button's content scope, so the icon, spacer and text are laid out
 * in a row.
 */
@Composable
internal fun RowScope.TelegramButtonContent(telegramBusy: MutableState<Boolean>) {
    // The flag is set on tap and cleared by sendTelegramToken once the request ends.
    if (telegramBusy.value) {
        CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Icon(
            painterResource(R.drawable.ic_telegram),
            null,
            Modifier.size(16.dp),
            Color.White
        )
        Spacer(Modifier.width(6.dp))
        Text("دانلود در تلگرام", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
