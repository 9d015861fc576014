/*
 * Pairs a required list of artist names with an optional track title.
 */
package ir.dorsavik.radio.data.models

data class MultiArtistData(
    val artistNames: List<String>,
    val trackTitle: String? = null,
)
