/*
 * Wraps one LyricsData with a status code and message, each optional.
 */
package ir.dorsavik.radio.data.models

data class LyricsEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: LyricsData? = null,
)
