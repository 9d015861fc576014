/*
 * Pairs a token with a user; both are nullable and default to null.
 */
package ir.dorsavik.radio.data.models

data class AuthData(
    val token: String? = null,
    val user: User? = null,
)
