package ir.dorsavik.radio.ui.playlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A failure told in a tinted box. */
@Composable
fun LazyItemScope.ErrorItem(error: String) {
    Text(
        error,
        color = Color(0xFFFF8A8F),
        fontSize = 12.sp,
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFFF5A5F).copy(alpha = 0.12f), RoundedCornerShape(12.dp))
            .padding(12.dp),
    )
}
