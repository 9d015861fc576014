package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json
import ir.dorsavik.radio.data.FlexibleString

/**
 * The signed-in account; displayName maps to the display_name JSON key.
 */
data class User(
    @FlexibleString val id: String? = null,
    val username: String? = null,
    @Json(name = "display_name") val displayName: String? = null,
)
