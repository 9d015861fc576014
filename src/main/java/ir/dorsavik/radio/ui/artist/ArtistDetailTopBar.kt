/*
 * Draws the artist screen's top row inside a lazy list, with a back button at one end and, while
 * the profile state is non-null, a share button at the other. Because profileState.value is read
 * during composition, the share button appears once a profile is written to that state. Sharing
 * sends a plain-text intent through a system chooser.
 */
package ir.dorsavik.radio.ui.artist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.data.models.ArtistProfile

/**
 * Top bar row with a back button and, once [profileState] holds a profile, a share button.
 */
internal class ArtistDetailTopBar(
  private val onBack: () -> Unit,
  private val strings: LanguageStore.Strings,
  private val profileState: androidx.compose.runtime.MutableState<ArtistProfile?>,
  private val context: android.content.Context,
) {
  @Composable
  operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
    // SpaceBetween pushes the two buttons to opposite ends, and statusBarsPadding keeps the row
    // below the status bar.
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .statusBarsPadding()
        .padding(horizontal = 14.dp, vertical = 8.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      IconButton(
        onClick = onBack,
        modifier =
          Modifier.size(40.dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.08f)),
      ) {
        ArtistDetailBackIcon(strings)()
      }
      // The share URL is the profile's shareUrl, or a fallback built from the profile id when
      // shareUrl is null.
      profileState.value?.let { p ->
        IconButton(
          onClick = {
            val url = p.shareUrl ?: "https://radio.example/?artist=${p.id}"
            val send =
              android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(android.content.Intent.EXTRA_SUBJECT, p.bestName)
                // The message body is the artist's bestName with a radio tag, then the URL on a
                // second line; the chooser title comes from strings.share.
                putExtra(
                  android.content.Intent.EXTRA_TEXT,
                  "${p.bestName} - Dorsavik Radio 🎧\n$url",
                )
              }
            context.startActivity(
              android.content.Intent.createChooser(send, strings.share)
            )
          },
          modifier =
            Modifier.size(40.dp)
              .clip(CircleShape)
              .background(Color.White.copy(alpha = 0.08f)),
        ) {
          ArtistDetailShareIcon(strings)()
        }
      }
    }
  }
}
