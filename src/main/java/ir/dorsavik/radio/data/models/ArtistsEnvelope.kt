/*
 * Wraps a list of artist items with a code, message and count; every field defaults to null.
 */
package ir.dorsavik.radio.data.models

data class ArtistsEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: List<ArtistItem>? = null,
    val count: Int? = null,
)
