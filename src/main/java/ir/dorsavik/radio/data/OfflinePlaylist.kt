/*
 * Describes a saved playlist with its tracks; source defaults to "custom" and addedAt to creation
 * time in milliseconds.
 */
package ir.dorsavik.radio.data

import ir.dorsavik.radio.data.models.PlaylistTrack

data class OfflinePlaylist(
    val id: String,
    val title: String,
    val description: String? = null,
    val coverUrl: String? = null,
    val source: String? = "custom",
    val tracks: List<PlaylistTrack> = emptyList(),
    val addedAt: Long = System.currentTimeMillis(),
)
