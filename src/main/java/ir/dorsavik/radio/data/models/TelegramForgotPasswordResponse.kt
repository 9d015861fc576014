package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

/** Backend response to a Telegram forgot-password request. */
data class TelegramForgotPasswordResponse(
    val code: Int? = null,
    val message: String? = null,
    @Json(name = "session_id") val sessionId: String? = null,
    @Json(name = "expires_in") val expiresIn: Int? = null,
)
