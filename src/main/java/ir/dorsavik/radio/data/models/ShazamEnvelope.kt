/*
 * Pairs a code and message with a ShazamTrack, and every field defaults to null.
 */
package ir.dorsavik.radio.data.models

data class ShazamEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: ShazamTrack? = null
)
