package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

/**
 * An artist, as returned in search results or as part of an [ArtistProfile].
 */
data class ArtistItem(
    val id: String,
    val name: String,
    @param:Json(name = "fa_name") val faName: String? = null,
    @param:Json(name = "display_name") val displayName: String? = null,
    val category: String? = null,
    val genre: String? = null,
    val avatar: String? = null,
    @param:Json(name = "header_image") val headerImage: String? = null,
    @param:Json(name = "monthly_listeners") val monthlyListeners: Long? = null,
    val followers: Long? = null,
    val verified: Boolean? = true,
    @param:Json(name = "share_url") val shareUrl: String? = null,
    @param:Json(name = "track_count") val trackCount: Int? = null,
) {
    /** Best available display name: [displayName], then [faName], then [name]. */
    val bestName: String get() = displayName?.takeIf { it.isNotBlank() }
        ?: faName?.takeIf { it.isNotBlank() }
        ?: name
}
