/*
 * Records a saved track's metadata and local file name, stamping addedAt with the creation time in
 * epoch milliseconds.
 */
package ir.dorsavik.radio.data

data class OfflineTrack(
    val trackId: String,
    val title: String?,
    val artist: String?,
    val artworkUrl: String?,
    val streamUrl: String?,
    val duration: Int?,
    val fileName: String,
    val addedAt: Long = System.currentTimeMillis(),
)
