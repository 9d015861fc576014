/*
 * Wraps a PlaylistDetail in data next to a nullable code and message.
 */
package ir.dorsavik.radio.data.models

data class PlaylistEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: PlaylistDetail? = null,
)
