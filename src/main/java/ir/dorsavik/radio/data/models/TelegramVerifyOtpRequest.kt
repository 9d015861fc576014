/*
 * Moshi-mapped body pairing a session id with a one-time code for verification.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class TelegramVerifyOtpRequest(
    @Json(name = "session_id") val sessionId: String,
    @Json(name = "otp_code") val otpCode: String
)
