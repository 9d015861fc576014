/*
 * Pairs a code and message with ProfileData, and every field defaults to null.
 */
package ir.dorsavik.radio.data.models

data class ProfileEnvelope(
    val code: Int? = null,
    val message: String? = null,
    val data: ProfileData? = null
)
