package ir.dorsavik.radio.ui.artist

import ir.dorsavik.radio.data.models.ArtistItem

/** UI state of an artist candidate looked up by name. */
data class ArtistCandidateUi(
    val queryName: String,
    val item: ArtistItem? = null,
    val isSearching: Boolean = true,
    val notFound: Boolean = false,
)
