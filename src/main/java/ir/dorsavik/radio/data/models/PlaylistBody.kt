/*
 * Holds a playlist title and description; both are nullable but have no defaults.
 */
package ir.dorsavik.radio.data.models

data class PlaylistBody(
    val title: String?,
    val description: String?,
)
