/*
 * Moshi-mapped reply to a signup start; every field defaults to null, so a key missing from the
 * JSON stays null.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class TelegramInitSignupResponse(
    val code: Int? = null,
    val message: String? = null,
    @Json(name = "session_id") val sessionId: String? = null,
    @Json(name = "bot_link") val botLink: String? = null,
    @Json(name = "expires_in") val expiresIn: Int? = null
)
