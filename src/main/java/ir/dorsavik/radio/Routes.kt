/*
 * Holds the four navigation route names as constants visible only in this file.
 */
package ir.dorsavik.radio

private object Routes {
    const val HOME = "home"
    const val SEARCH = "search"
    const val LIBRARY = "library"
    const val PLAYLIST = "playlist"
}
