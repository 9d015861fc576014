package ir.dorsavik.radio.player

/**
 * A named set of band levels in dB, one per band, with bass boost and virtualizer strengths
 * (0..1000).
 */
data class EqualizerPreset(
    val id: String,
    val name: String,
    val bandLevels: List<Int>,
    val bassBoost: Int,
    val virtualizer: Int,
)
