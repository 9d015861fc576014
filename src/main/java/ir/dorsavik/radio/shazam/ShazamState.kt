package ir.dorsavik.radio.shazam

/**
 * States of the Shazam overlay UI.
 */
enum class ShazamState {
    /**
     * SUCCESS and ERROR are the end states. The other states are shown before a result exists.
     */
    IDLE,
    PERMISSION_REQUIRED,
    LISTENING,
    PROCESSING,
    SUCCESS,
    ERROR
}

/** The overlay's states are the same as the sheet's. */
typealias OverlayState = ShazamState
