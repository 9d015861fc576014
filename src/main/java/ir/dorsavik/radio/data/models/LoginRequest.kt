package ir.dorsavik.radio.data.models

/**
 * Both values are required and sent under their property names.
 */
data class LoginRequest(
    val username: String,
    val password: String,
)
