/*
 * Wraps one SpotifyEntity with a code and message; every field defaults to null.
 */
package ir.dorsavik.radio.data.models

data class EntityEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: SpotifyEntity? = null,
)
