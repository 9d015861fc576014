/*
 * Wraps auth data with a code and message; every field defaults to null.
 */
package ir.dorsavik.radio.data.models

data class AuthEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: AuthData? = null,
)
