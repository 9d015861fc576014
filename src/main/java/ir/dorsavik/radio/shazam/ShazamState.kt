package ir.dorsavik.radio.shazam

/**
 * States of the Shazam overlay UI.
 */
enum class ShazamState {
    /**
     * SUCCESS and ERROR are the end states. The other states are shown before a result exists.
     */
    PERMISSION_REQUIRED,
    LISTENING,
    PROCESSING,
    SUCCESS,
    ERROR
}
