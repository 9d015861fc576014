/*
 * Wraps a favorite toggle result with a code and message; every field defaults to null.
 */
package ir.dorsavik.radio.data.models

data class FavoriteToggleEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: FavoriteToggled? = null,
)
