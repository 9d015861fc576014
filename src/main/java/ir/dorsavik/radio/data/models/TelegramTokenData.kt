/*
 * Moshi-mapped token payload with bot URL and username; each field defaults to null when absent.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class TelegramTokenData(
    val token: String? = null,
    @Json(name = "bot_url") val botUrl: String? = null,
    @Json(name = "bot_username") val botUsername: String? = null
)
