/*
 * Draws a red-tinted, rounded error box as a lazy-list item. It has a fixed heading, the current
 * error text and a retry button. The heading and button labels switch between English and Persian
 * according to LanguageStore.isEnglish each time the item recomposes.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.StationStore

@Composable
internal fun LazyItemScope.HomeScreenErrorItem(
    error: State<String?>
) {
        // Modifier order matters here. The first padding insets the whole box 16dp from the list
        // edges before clip, background and border are applied. The last padding then spaces the
        // contents inside the border.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFFFF5A5F).copy(alpha = 0.12f))
                .border(0.8.dp, Color(0xFFFF5A5F).copy(alpha = 0.25f), RoundedCornerShape(16.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The heading text does not come from the error state, so it is the same for every
            // error message.
            Text(
                text = if (LanguageStore.isEnglish) "Server connection error" else "خطا در برقراری ارتباط با سرور",
                color = Color(0xFFFF8A8F),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            // Reading error.value here makes the item recompose when the message changes. A null
            // message renders as empty text, and the box stays visible.
            Text(
                text = error.value ?: "",
                modifier = Modifier.padding(top = 4.dp),
                color = Color(0xFFFF8A8F).copy(alpha = 0.85f),
                fontSize = 12.sp,
            )
            // Retry only calls StationStore.load with force set. Nothing here clears the error
            // state, so the box stays on screen until the caller stops emitting this item.
            TextButton(onClick = { StationStore.load(force = true) }) {
                Text(if (LanguageStore.isEnglish) "Retry" else "دوباره تلاش کنید", color = Color(0xFFFF6B6B))
            }
        }
}
