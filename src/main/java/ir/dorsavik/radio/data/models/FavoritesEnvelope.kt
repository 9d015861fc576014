/*
 * Wraps a list of FavoriteTrack entries with a code and message; every field defaults to null.
 */
package ir.dorsavik.radio.data.models

data class FavoritesEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: List<FavoriteTrack>? = null,
)
