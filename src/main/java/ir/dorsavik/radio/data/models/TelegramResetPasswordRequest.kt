/*
 * Moshi-mapped body that resets a password, pairing a session id with a one-time code.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class TelegramResetPasswordRequest(
    @Json(name = "session_id") val sessionId: String,
    @Json(name = "otp_code") val otpCode: String,
    @Json(name = "new_password") val newPassword: String
)
