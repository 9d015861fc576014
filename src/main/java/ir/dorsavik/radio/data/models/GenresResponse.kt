/*
 * Wraps a list of genres with a status code and message, all nullable.
 */
package ir.dorsavik.radio.data.models

data class GenresResponse(
    val code: Int? = null,
    val message: String? = null,
    val data: List<GenreItem>? = null,
)
