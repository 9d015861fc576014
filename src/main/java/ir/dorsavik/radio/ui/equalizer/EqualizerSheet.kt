/*
 * Builds the equalizer sheet from EqualizerManager. Its flows feed the switch, the preset chips,
 * one slider per band and the two strength sliders. Each control writes straight back through an
 * EqualizerManager setter, so changes take effect at once and Done only closes the sheet. Preset
 * labels go through presetTitle, which maps five known ids to strings from LanguageStore. While
 * the equalizer is off, the band and strength sliders and the reset button are disabled.
 */
package ir.dorsavik.radio.ui.equalizer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ir.dorsavik.radio.data.LanguageStore
import ir.dorsavik.radio.player.EqualizerManager
import ir.dorsavik.radio.ui.theme.GlassSlider
import ir.dorsavik.radio.ui.theme.LocalDynamicColors
import ir.dorsavik.radio.ui.theme.TextPrimary
import ir.dorsavik.radio.ui.theme.TextSecondary
import ir.dorsavik.radio.ui.theme.TextTertiary
import kotlin.math.roundToInt

/**
 * A preset's title: LanguageStore's eqPreset string where there is one for the id, else the
 * preset's own name.
 */
internal fun presetTitle(id: String, name: String, isEn: Boolean): String {
    val s = LanguageStore.strings
    // For example, "rock" gives s.eqPresetRock, and any other id returns name unchanged.
    return when (id) {
        "flat" -> s.eqPresetFlat
        "bass_boost" -> s.eqPresetBass
        "rock" -> s.eqPresetRock
        "pop" -> s.eqPresetPop
        "custom" -> s.eqPresetCustom
        else -> name
    }
}

/** The equalizer: on/off, presets, band levels, bass boost, virtualizer and reset. */
@Composable
fun EqualizerSheet(onDismiss: () -> Unit) {
    val lang by LanguageStore.currentLang.collectAsStateWithLifecycle()
    val isEn = lang == LanguageStore.LANG_EN
    val s = LanguageStore.strings
    val colors = LocalDynamicColors.current
    // These are kept as State holders, not delegated values, so EqualizerPresetItem reads the
    // latest preset and enabled flag without being rebuilt.
    val isEnabledState = EqualizerManager.isEnabled.collectAsStateWithLifecycle()
    val currentPresetState = EqualizerManager.currentPreset.collectAsStateWithLifecycle()
    val bands by EqualizerManager.bands.collectAsStateWithLifecycle()
    val bassBoost by EqualizerManager.bassBoostStrength.collectAsStateWithLifecycle()
    val virtualizer by EqualizerManager.virtualizerStrength.collectAsStateWithLifecycle()
    val enabled = isEnabledState.value
    val presets = EqualizerManager.presets
    // Rebuilt only when the colors or the language change. Changes to the preset or the enabled
    // flag reach it through the holders.
    val presetItem = remember(colors, isEn) {
        EqualizerPresetItem(presets, colors, currentPresetState, isEnabledState, isEn)
    }
    val currentId = currentPresetState.value

    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(s.eqTitle, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                // Falls back to the raw id when no preset has that id, so an unknown current
                // preset still shows a label.
                Text(presetTitle(currentId, presets.find { it.id == currentId }?.name ?: currentId, isEn), color = TextTertiary, fontSize = 12.sp)
            }
            Switch(
                checked = enabled,
                onCheckedChange = { EqualizerManager.setEnabled(it) },
                colors = SwitchDefaults.colors(checkedTrackColor = colors.accent),
            )
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(vertical = 14.dp)) {
            // Only the chips in view are composed, while every band below is composed at once by
            // forEach.
            items(presets.size, contentType = ItemContentTypeOf(NullContentType, presets)) { index ->
                with(presetItem) { invoke(index) }
            }
        }
        bands.forEach { band ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // At 1000 or above, the value is divided by 1000 and shown with a k suffix.
                val freq = if (band.centerFreq >= 1000) "${band.centerFreq / 1000}k" else "${band.centerFreq}"
                Text("$freq Hz", color = TextSecondary, fontSize = 12.sp, modifier = Modifier.width(64.dp))
                GlassSlider(
                    value = band.level.toFloat(),
                    onValueChange = { EqualizerManager.setBandLevel(band.index, it.roundToInt()) },
                    valueRange = band.minLevel.toFloat()..band.maxLevel.toFloat(),
                    enabled = enabled,
                    modifier = Modifier.weight(1f),
                )
                // The level is shown as the band holds it, with dB added as a label and no
                // conversion.
                Text("${band.level} dB", color = TextTertiary, fontSize = 11.sp, modifier = Modifier.width(48.dp).padding(start = 8.dp))
            }
        }
        StrengthRow(s.eqBassBoost, bassBoost, enabled) { EqualizerManager.setBassBoost(it) }
        StrengthRow(s.eqVirtualizer, virtualizer, enabled) { EqualizerManager.setVirtualizer(it) }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Reset is disabled while the equalizer is off.
            TextButton(onClick = { EqualizerManager.reset() }, enabled = enabled) {
                Text(if (isEn) "Reset" else "بازنشانی", color = TextSecondary)
            }
            // Done only calls onDismiss. There is nothing to save, because every control has
            // already applied its change.
            TextButton(onClick = onDismiss) { Text(s.done, color = colors.accent, fontWeight = FontWeight.Bold) }
        }
    }
}

/** A 0..1000 effect strength with its label. */
@Composable
private fun StrengthRow(label: String, strength: Int, enabled: Boolean, onChange: (Int) -> Unit) {
    // The label and slider go straight into the caller's Column, with no wrapper, so they stack
    // with the sheet's other rows.
    Text(label, color = TextSecondary, fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp))
    // The Float is rounded to the nearest Int, so a drag to 499.6 sets 500.
    GlassSlider(
        value = strength.toFloat(),
        onValueChange = { onChange(it.roundToInt()) },
        valueRange = 0f..1000f,
        enabled = enabled,
    )
}
