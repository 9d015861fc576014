/*
 * Wraps a PlaylistCreated in data next to a nullable code and message.
 */
package ir.dorsavik.radio.data.models

data class PlaylistCreatedEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: PlaylistCreated? = null,
)
