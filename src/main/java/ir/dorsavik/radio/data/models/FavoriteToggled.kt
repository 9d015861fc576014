/*
 * Holds a single nullable favorited flag, which is null when not given.
 */
package ir.dorsavik.radio.data.models

data class FavoriteToggled(
    val favorited: Boolean? = null,
)
