/*
 * Holds an optional numeric code and a text message; both default to null.
 */
package ir.dorsavik.radio.data.models

data class SimpleMessage(
    val code: Int? = null,
    val message: String? = null,
)
