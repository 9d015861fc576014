/*
 * Wraps a code, a message and optional token data; all default to null.
 */
package ir.dorsavik.radio.data.models

data class TelegramTokenEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: TelegramTokenData? = null
)
