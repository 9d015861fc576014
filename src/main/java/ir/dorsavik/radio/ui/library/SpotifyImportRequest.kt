package ir.dorsavik.radio.ui.library

import androidx.compose.runtime.MutableState
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.SimpleMessage
import ir.dorsavik.radio.data.models.SpotifyEntity
import ir.dorsavik.radio.data.models.SpotifyImportBody

/** Runs the async request used when adding the previewed Spotify entity to the library. */
internal suspend fun spotifyImportRequest(
    entity: SpotifyEntity,
    link: MutableState<String>,
): Result<SimpleMessage> =
    runCatching {
        // The link is trimmed so pasted spaces are not sent; the third field is always null.
        val body =
            SpotifyImportBody(
                link.value.trim(),
                entity.title,
                null,
            )
        // Any thrown error here becomes a failed Result for the caller.
        ApiClient.api.spotifyImport(body)
    }
