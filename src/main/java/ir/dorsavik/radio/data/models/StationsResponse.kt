package ir.dorsavik.radio.data.models

/** Backend response wrapper carrying a list of stations. */
data class StationsResponse(
    val code: Int? = null,
    val message: String? = null,
    val data: List<Station>? = null,
)
