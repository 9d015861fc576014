/*
 * Moshi-mapped body that starts a Telegram signup; the display name may be null.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class TelegramInitSignupRequest(
    val username: String,
    val password: String,
    @Json(name = "display_name") val displayName: String?
)
