/*
 * Pairs a code and message with PlaylistsData, and every field defaults to null.
 */
package ir.dorsavik.radio.data.models

data class PlaylistsEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: PlaylistsData? = null
)
