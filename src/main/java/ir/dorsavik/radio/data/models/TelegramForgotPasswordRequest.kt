package ir.dorsavik.radio.data.models

/**
 * The identifier names the account whose password is reset, such as its username.
 */
data class TelegramForgotPasswordRequest(
    val identifier: String,
)
