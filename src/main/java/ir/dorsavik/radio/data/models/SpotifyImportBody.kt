/*
 * Holds a URL to import plus an optional title and description.
 */
package ir.dorsavik.radio.data.models

data class SpotifyImportBody(
    val url: String,
    val title: String?,
    val description: String?,
)
