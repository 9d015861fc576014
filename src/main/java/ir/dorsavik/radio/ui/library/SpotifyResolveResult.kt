/*
 * Calls the Spotify resolve API with the link as given, turning exceptions into a failed Result.
 */
package ir.dorsavik.radio.ui.library

import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.models.EntityEnvelope

internal suspend fun resolveSpotify(url: String): Result<EntityEnvelope> =
    runCatching { ApiClient.api.spotifyResolve(url) }
