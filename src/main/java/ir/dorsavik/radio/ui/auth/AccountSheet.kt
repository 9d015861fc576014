/*
 * Shows who is signed in, with counts of liked tracks and playlists and a logout button, or a
 * login button when no one is signed in; the recently played button shows in both cases. The user
 * and the playlists come from AuthStore flows and recompose the sheet when they change. The
 * favourites count is a plain Int: it is first taken from AuthStore.favoritesStation and then
 * counted again after each library refresh that a change of user starts.
 */
package ir.dorsavik.radio.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.data.AuthStore
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * The account: who is signed in with the counts of liked tracks and playlists, history and
 * logout; signed out, the way to login. Logging out closes the sheet.
 */
@Composable
fun AccountSheet(onDismiss: () -> Unit, onLogin: () -> Unit, onOpenHistory: () -> Unit) {
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    // The strings are read again only when the language changes.
    val s = remember(lang) { LanguageStore.strings }
    val user by AuthStore.user.collectAsStateWithLifecycle()
    val playlists by AuthStore.playlists.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // This starts from whatever favoritesStation holds now, so the sheet can show an old count
    // until the refresh below finishes.
    var favorites by remember { mutableIntStateOf(AuthStore.favoritesStation.tracks.orEmpty().size) }
    // The favourites are no flow: they are counted once the library is fresh.
    LaunchedEffect(user) {
        // The effect is keyed on user, so it runs again after login or logout and is cancelled
        // when the sheet leaves the composition.
        AuthStore.refreshLibrary()
        favorites = AuthStore.favoritesStation.tracks.orEmpty().size
    }

    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(s.account, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // Copying the delegated property to a local val lets Kotlin smart-cast it to non-null in
        // the branches below.
        val signedIn = user
        if (signedIn != null) {
            // When displayName is null, the username is shown instead.
            Text("${s.loggedInAs} ${signedIn.displayName ?: signedIn.username}", color = TextPrimary)
            Text("$favorites ${s.favoriteTracksCount} · ${playlists.size} ${s.playlistsCount}", color = TextSecondary)
        }
        OutlinedButton(onOpenHistory, Modifier.fillMaxWidth()) { Text(s.recentlyPlayed) }
        if (signedIn != null) {
            // onDismiss runs only after logout returns, so if logout throws the sheet stays open.
            Button({ scope.launch { AuthStore.logout(); onDismiss() } }, Modifier.fillMaxWidth()) { Text(s.logout) }
        } else {
            Button(onLogin, Modifier.fillMaxWidth()) { Text(s.login) }
        }
    }
}
