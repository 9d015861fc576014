/*
 * Keeps equalizer, bass boost and virtualizer settings in SharedPreferences and in StateFlows for
 * the UI, and applies them to Android audio effects bound to one audio session. init must run
 * first so the setters can persist. attachSession builds the effects from the stored values. Each
 * setter clamps its input, publishes it, saves it and applies it to whichever effect currently
 * exists. Levels are held in dB, but the effect API takes millibels, so values are multiplied or
 * divided by 100 at that boundary.
 */
package ir.dorsavik.radio.player

import android.content.Context
import android.content.SharedPreferences
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages hardware Equalizer, Bass Boost and Virtualizer for an audio session.
 */
object EqualizerManager {
    private const val TAG = "EqualizerManager"
    private const val PREFS_NAME = "dorsavik_equalizer_prefs"
    private const val KEY_ENABLED = "eq_enabled"
    private const val KEY_PRESET = "eq_preset"
    private const val KEY_BASS_BOOST = "eq_bass_boost"
    private const val KEY_VIRTUALIZER = "eq_virtualizer"
    /**
     * Each band level is saved under this prefix plus its index, for example "eq_band_2".
     */
    private const val KEY_BAND_PREFIX = "eq_band_"

    private var prefs: SharedPreferences? = null
    /**
     * 0 means no session is attached; attachSession never accepts 0 or negative ids.
     */
    private var currentSessionId: Int = 0

    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var virtualizer: Virtualizer? = null

    // Nice pre-defined audio styles (dB levels across 5 sub-bands)
    val presets = listOf(
        EqualizerPreset(
            id = "flat",
            name = "نرمال",
            bandLevels = listOf(0, 0, 0, 0, 0),
            bassBoost = 0,
            virtualizer = 0
        ),
        EqualizerPreset(
            id = "bass_boost",
            name = "بیس قدرتمند",
            bandLevels = listOf(6, 4, 0, 1, 2),
            bassBoost = 750,
            virtualizer = 200
        ),
        EqualizerPreset(
            id = "vocal",
            name = "وضوح صدا",
            bandLevels = listOf(-2, 1, 4, 3, -1),
            bassBoost = 0,
            virtualizer = 150
        ),
        EqualizerPreset(
            id = "concert",
            name = "سالن کنسرت",
            bandLevels = listOf(3, 1, -1, 2, 4),
            bassBoost = 300,
            virtualizer = 700
        ),
        EqualizerPreset(
            id = "8d_audio",
            name = "صدای ۸بعدی",
            bandLevels = listOf(4, 2, 1, 3, 5),
            bassBoost = 500,
            virtualizer = 900
        ),
        EqualizerPreset(
            id = "electronic",
            name = "الکترونیک",
            bandLevels = listOf(5, 3, 0, 2, 4),
            bassBoost = 600,
            virtualizer = 400
        ),
        EqualizerPreset(
            id = "rock",
            name = "راک",
            bandLevels = listOf(5, 2, -1, 3, 5),
            bassBoost = 400,
            virtualizer = 200
        ),
        EqualizerPreset(
            id = "pop",
            name = "پاپ",
            bandLevels = listOf(-1, 2, 4, 3, 0),
            bassBoost = 200,
            virtualizer = 200
        )
    )

    // Default center band frequencies in Hz for the 5 bands
    private val defaultFrequencies = listOf(60, 230, 910, 3600, 14000)

    // StateFlows for UI reactivity
    private val _isEnabled = MutableStateFlow(true)
    val isEnabled: StateFlow<Boolean> = _isEnabled.asStateFlow()

    /**
     * Starts as five bands at 0 dB with the default ±12 range; attachSession replaces the list
     * with the bands and range the device reports.
     */
    private val _bands = MutableStateFlow(defaultFrequencies.mapIndexed { index, freq ->
        EqualizerBand(index = index, centerFreq = freq, level = 0)
    })
    val bands: StateFlow<List<EqualizerBand>> = _bands.asStateFlow()

    /**
     * Holds a preset id, or "custom" once a band, bass boost or virtualizer value is changed by
     * hand.
     */
    private val _currentPreset = MutableStateFlow("flat")
    val currentPreset: StateFlow<String> = _currentPreset.asStateFlow()

    private val _bassBoostStrength = MutableStateFlow(0)
    val bassBoostStrength: StateFlow<Int> = _bassBoostStrength.asStateFlow()

    private val _virtualizerStrength = MutableStateFlow(0)
    val virtualizerStrength: StateFlow<Int> = _virtualizerStrength.asStateFlow()

    fun init(context: Context) {
        // Later calls return here, so only the first context's prefs are used; settings load once.
        if (prefs != null) return
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // Load settings
        _isEnabled.value = prefs?.getBoolean(KEY_ENABLED, true) ?: true

        _currentPreset.value = prefs?.getString(KEY_PRESET, "flat") ?: "flat"

        _bassBoostStrength.value = prefs?.getInt(KEY_BASS_BOOST, 0) ?: 0

        _virtualizerStrength.value = prefs?.getInt(KEY_VIRTUALIZER, 0) ?: 0

        // Load saved bands or restore individual levels
        val updatedBands = _bands.value.map { band ->
            val savedLevel = prefs?.getInt("$KEY_BAND_PREFIX${band.index}", band.level) ?: band.level
            band.copy(level = savedLevel)
        }
        // Levels loaded here are not clamped; attachSession clamps them to the device range when
        // an effect exists.
        _bands.value = updatedBands
    }

    @Synchronized
    fun attachSession(sessionId: Int) {
        // Reattaching the same session is skipped only if the equalizer was created; otherwise any
        // previous effects are released before new ones are built.
        if (sessionId <= 0 || (sessionId == currentSessionId && equalizer != null)) return
        release()
        currentSessionId = sessionId

        try {
            val eq = Equalizer(0, sessionId)
            eq.enabled = _isEnabled.value
            equalizer = eq

            val bandCount = eq.numberOfBands
            // The range comes in millibels and integer division truncates, e.g. -1500 becomes -15
            // dB.
            val minDb = eq.bandLevelRange[0] / 100
            val maxDb = eq.bandLevelRange[1] / 100

            val newBands = mutableListOf<EqualizerBand>()
            for (i in 0 until bandCount) {
                // The API reports milliHertz, e.g. 60000 becomes 60 Hz.
                val freq = eq.getCenterFreq(i.toShort()) / 1000 // convert mHz to Hz
                val savedLevel = prefs?.getInt("$KEY_BAND_PREFIX$i", 0) ?: 0
                // The clamped value is not written back to prefs, e.g. a saved 12 on a ±10 device
                // is applied as 10 but stays 12 in storage.
                val safeLevel = savedLevel.coerceIn(minDb, maxDb)
                try {
                    eq.setBandLevel(i.toShort(), (safeLevel * 100).toShort())
                } catch (e: Exception) {
                    Log.w(TAG, "Error setting band $i level", e)
                }
                // Band indexes beyond those in prefs read as 0; the frequency is floored at 20 Hz.
                newBands.add(EqualizerBand(i, freq.coerceAtLeast(20), safeLevel, minDb, maxDb))
            }
            // If the device reports no bands, the previous list is kept.
            if (newBands.isNotEmpty()) {
                _bands.value = newBands
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize Equalizer on session $sessionId", e)
        }

        // Each effect has its own try, so a failure here does not stop the bass boost or
        // virtualizer from being created.
        try {
            val bb = BassBoost(0, sessionId)
            bb.enabled = _isEnabled.value
            // The effect is kept even without strength support; later strength changes then only
            // update state and prefs.
            if (bb.strengthSupported) {
                bb.setStrength(_bassBoostStrength.value.toShort())
            }
            bassBoost = bb
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize BassBoost on session $sessionId", e)
        }

        try {
            val v = Virtualizer(0, sessionId)
            v.enabled = _isEnabled.value
            if (v.strengthSupported) {
                v.setStrength(_virtualizerStrength.value.toShort())
            }
            virtualizer = v
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize Virtualizer on session $sessionId", e)
        }
    }

    /**
     * State and prefs change even when no session is attached; the next attachSession uses the
     * stored flag.
     */
    fun setEnabled(enabled: Boolean) {
        _isEnabled.value = enabled
        prefs?.edit()?.putBoolean(KEY_ENABLED, enabled)?.apply()
        try {
            equalizer?.enabled = enabled
            bassBoost?.enabled = enabled
            virtualizer?.enabled = enabled
        } catch (e: Exception) {
            Log.w(TAG, "Error updating enabled state", e)
        }
    }

    fun setBandLevel(bandIndex: Int, levelInDb: Int) {
        val currentBands = _bands.value.toMutableList()
        // An out-of-range index returns before any state changes.
        val target = currentBands.getOrNull(bandIndex) ?: return
        val safeLevel = levelInDb.coerceIn(target.minLevel, target.maxLevel)

        // Update UI state
        currentBands[bandIndex] = target.copy(level = safeLevel)
        _bands.value = currentBands

        // Mark as custom preset configuration
        _currentPreset.value = "custom"
        // The band level and the "custom" preset are saved in one edit.
        prefs?.edit()?.apply {
            putInt("$KEY_BAND_PREFIX$bandIndex", safeLevel)
            putString(KEY_PRESET, "custom")
            apply()
        }

        // Apply to the equalizer immediately
        try {
            // dB to millibels, e.g. 6 dB becomes 600.
            equalizer?.setBandLevel(bandIndex.toShort(), (safeLevel * 100).toShort())
        } catch (e: Exception) {
            Log.w(TAG, "Error applying band level $bandIndex", e)
        }
    }

    fun setPreset(presetId: String) {
        // Unknown ids, including "custom", are ignored.
        val preset = presets.find { it.id == presetId } ?: return
        _currentPreset.value = presetId
        prefs?.edit()?.putString(KEY_PRESET, presetId)?.apply()

        // Apply preset band levels
        val updatedBands = _bands.value.toMutableList()
        for (i in updatedBands.indices) {
            // Presets define five levels; any band past the fifth gets 0, e.g. band 5 on a
            // six-band device.
            val level = preset.bandLevels.getOrNull(i) ?: 0
            val safeLevel = level.coerceIn(updatedBands[i].minLevel, updatedBands[i].maxLevel)
            updatedBands[i] = updatedBands[i].copy(level = safeLevel)

            // Save individual band
            prefs?.edit()?.putInt("$KEY_BAND_PREFIX$i", safeLevel)?.apply()
            try {
                equalizer?.setBandLevel(i.toShort(), (safeLevel * 100).toShort())
            } catch (e: Exception) {
                Log.w(TAG, "Error setting preset band $i", e)
            }
        }
        // Bands are published once after the loop. The preset's strengths are then applied with
        // isPreset true, so the preset is not switched to "custom".
        _bands.value = updatedBands

        // Apply bass boost and virtualizer
        setBassBoost(preset.bassBoost, true)
        setVirtualizer(preset.virtualizer, true)
    }

    fun setBassBoost(strength: Int, isPreset: Boolean = false) {
        // Strength is kept within 0..1000, e.g. 1200 becomes 1000.
        val safeStrength = strength.coerceIn(0, 1000)
        _bassBoostStrength.value = safeStrength
        prefs?.edit()?.putInt(KEY_BASS_BOOST, safeStrength)?.apply()
        // Only changes with isPreset false mark the configuration as custom.
        if (!isPreset && _currentPreset.value != "custom") {
            _currentPreset.value = "custom"
            prefs?.edit()?.putString(KEY_PRESET, "custom")?.apply()
        }
        try {
            val bb = bassBoost
            if (bb != null && bb.strengthSupported) {
                bb.setStrength(safeStrength.toShort())
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error applying bass boost", e)
        }
    }

    fun setVirtualizer(strength: Int, isPreset: Boolean = false) {
        val safeStrength = strength.coerceIn(0, 1000)
        _virtualizerStrength.value = safeStrength
        prefs?.edit()?.putInt(KEY_VIRTUALIZER, safeStrength)?.apply()
        if (!isPreset && _currentPreset.value != "custom") {
            _currentPreset.value = "custom"
            prefs?.edit()?.putString(KEY_PRESET, "custom")?.apply()
        }
        try {
            val v = virtualizer
            if (v != null && v.strengthSupported) {
                v.setStrength(safeStrength.toShort())
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error applying virtualizer", e)
        }
    }

    /**
     * The flat preset also sets bass boost and virtualizer to 0.
     */
    fun reset() {
        setPreset("flat")
    }

    /**
     * Shares the object lock with attachSession; the setters do not take this lock.
     */
    @Synchronized
    fun release() {
        // An exception from one release skips the remaining release and null steps in this block,
        // but the session id is still reset below.
        try {
            equalizer?.release()
            equalizer = null
            bassBoost?.release()
            bassBoost = null
            virtualizer?.release()
            virtualizer = null
        } catch (e: Exception) {
            Log.w(TAG, "Error releasing audiofx", e)
        }
        // Resetting the id lets a later attachSession bind to the same session again.
        currentSessionId = 0
    }
}
