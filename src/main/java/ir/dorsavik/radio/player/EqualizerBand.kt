package ir.dorsavik.radio.player

/**
 * Levels are whole dB; the bounds are replaced by the device range on attach.
 */
data class EqualizerBand(
    val index: Int,
    val centerFreq: Int, // center frequency in Hz
    val level: Int,      // Current level in dB (-12 to +12)
    val minLevel: Int = -12,
    val maxLevel: Int = 12
)
