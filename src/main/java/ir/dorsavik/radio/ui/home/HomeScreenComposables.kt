/*
 * Keeps home-screen composable lambdas as object values, so each is created once and reused as
 * content arguments.
 */
package ir.dorsavik.radio.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.theme.TextTertiary

internal object HomeScreenComposables {
    /**
     * The LazyItemScope receiver lets this be passed as the content of a lazy list item.
     */
    val categoryChipsItem: @Composable LazyItemScope.() -> Unit = {
        CategoryChips()
    }
    /**
     * The RowScope receiver fits content slots typed RowScope.() -> Unit, and the label is read
     * when it runs.
     */
    val retryLabel: @Composable RowScope.() -> Unit = {
        Text(LanguageStore.strings.retry, color = Color.White, fontWeight = FontWeight.Bold)
    }
    /**
     * Ignores its Int index, so every skeleton row is identical.
     */
    val skeletonItem: @Composable LazyItemScope.(Int) -> Unit = {
        HomeSkeleton()
    }
    /**
     * A null content description marks this icon as decorative.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, null, Modifier.size(18.dp), tint = TextTertiary)
    }
}
