package ir.dorsavik.radio.data.models

/** Artist detail response wrapper: `{code, message, data}`. */
data class ArtistDetailEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: ArtistProfile? = null,
)
