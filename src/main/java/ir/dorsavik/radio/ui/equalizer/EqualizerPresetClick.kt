/*
 * Click handler object that, when invoked, passes the bound preset's id to
 * EqualizerManager.setPreset.
 */
package ir.dorsavik.radio.ui.equalizer

import ir.dorsavik.radio.player.EqualizerManager
import ir.dorsavik.radio.player.EqualizerPreset

internal class EqualizerPresetClick(private val preset: EqualizerPreset) : () -> Unit {
    override fun invoke() {
        EqualizerManager.setPreset(preset.id)
    }
}
