package ir.dorsavik.radio.player

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import ir.dorsavik.radio.data.ApiClient
import ir.dorsavik.radio.data.HistoryStore
import ir.dorsavik.radio.data.OfflineStore
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.widget.RadioAppWidgetProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The app's one player: plays the current station's track on the platform MediaPlayer and
 * publishes its state for the screens and the home-screen widget. Called on the main thread.
 */
object RadioPlayer {
    private const val TAG = "RadioPlayer"

    private var appContext: Context? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var player: MediaPlayer? = null
    private var prepared = false
    private var loadJob: Job? = null
    private var tickJob: Job? = null
    private var uiVisible = false
    /** Track ids flagged as downloaded; they play from OfflineStore's file. */
    private val offlineIds = mutableSetOf<String>()

    private val _currentStation = MutableStateFlow<Station?>(null)
    val currentStation: StateFlow<Station?> = _currentStation.asStateFlow()

    /** True from the moment playback is asked for, through buffering, until pause or failure. */
    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _isLive = MutableStateFlow(false)
    val isLive: StateFlow<Boolean> = _isLive.asStateFlow()

    /** Position in the current track, in seconds; refreshed while the UI is visible. */
    private val _currentTime = MutableStateFlow(0.0)
    val currentTime: StateFlow<Double> = _currentTime.asStateFlow()

    /** The live stream's elapsed seconds when the station was selected. */
    var baseElapsed: Double = 0.0
        private set

    /** Safe to call again: later calls keep the running state. */
    fun ensureInitialized(context: Context) {
        if (appContext != null) return
        appContext = context.applicationContext
        EqualizerManager.init(context)
        // A fresh process shows the last played station, so play resumes it.
        if (_currentStation.value == null) _currentStation.value = HistoryStore.lastStation()
    }

    fun setUiVisible(visible: Boolean) {
        uiVisible = visible
        updateTicker()
    }

    /** Plays the station at its track index, first fetching a Songsara station's tracks. */
    fun select(station: Station) {
        loadJob?.cancel()
        _currentStation.value = station
        baseElapsed = station.elapsedSeconds ?: 0.0
        if (!station.needsHydration) {
            play(station)
            return
        }
        releasePlayer()
        _isPlaying.value = true
        loadJob = scope.launch {
            val tracks = runCatching { ApiClient.api.songsaraPlaylist(station.genre) }
                .onFailure { Log.w(TAG, "Songsara playlist failed", it) }
                .getOrNull()?.data?.firstOrNull()?.tracks.orEmpty()
            OfflineStore.cacheStationTracks(station.genre, tracks)
            play(station.copy(tracks = tracks, trackCount = tracks.size))
        }
    }

    fun togglePlayPause() {
        val station = _currentStation.value ?: return
        val mp = player
        if (mp == null) {
            select(station)
            return
        }
        _isPlaying.value = !_isPlaying.value
        // Before preparation ends only the wish changes; onPrepared starts playback if it holds.
        if (prepared) {
            if (_isPlaying.value) mp.start() else mp.pause()
        }
        stateChanged()
    }

    fun nextTrack() = step(1)

    fun prevTrack() = step(-1)

    /** Moves within the station's tracks, wrapping at both ends; a live station has none. */
    private fun step(delta: Int) {
        val station = _currentStation.value ?: return
        val count = station.tracks?.size ?: 0
        if (count == 0) return
        select(station.copy(trackIndex = Math.floorMod(station.normalizedIndex + delta, count)))
    }

    fun seek(seconds: Double) {
        val mp = player ?: return
        if (!prepared || _isLive.value) return
        mp.seekTo((seconds * 1000).toInt())
        _currentTime.value = seconds
    }

    fun setOfflineAvailable(id: String, available: Boolean) {
        if (available) offlineIds.add(id) else offlineIds.remove(id)
    }

    private fun play(station: Station) {
        releasePlayer()
        _currentStation.value = station
        _isLive.value = !station.isOnDemand
        _currentTime.value = 0.0
        HistoryStore.record(station)
        val source = sourceOf(station)
        if (source == null) {
            _isPlaying.value = false
            stateChanged()
            return
        }
        _isPlaying.value = true
        val mp = MediaPlayer()
        player = mp
        mp.setOnPreparedListener {
            prepared = true
            EqualizerManager.attachSession(it.audioSessionId)
            if (_isPlaying.value) it.start()
            stateChanged()
        }
        mp.setOnCompletionListener { if (station.isOnDemand) nextTrack() else stop() }
        mp.setOnErrorListener { _, what, extra ->
            Log.w(TAG, "Playback error $what/$extra for $source")
            stop()
            true
        }
        try {
            mp.setDataSource(source)
            mp.prepareAsync()
        } catch (e: Exception) {
            Log.w(TAG, "Cannot play $source", e)
            stop()
            return
        }
        stateChanged()
    }

    /** The downloaded file when OfflineStore holds one for the track, else the absolute stream URL. */
    private fun sourceOf(station: Station): String? {
        val offline = station.currentTrackId in offlineIds || OfflineStore.isDownloaded(station.currentTrack, station)
        val file = if (offline) OfflineStore.getFileForStation(station)?.takeIf { it.exists() } else null
        return file?.absolutePath ?: ApiClient.absolute(station.currentStreamUrl)
    }

    private fun stop() {
        releasePlayer()
        _isPlaying.value = false
        stateChanged()
    }

    private fun releasePlayer() {
        val mp = player ?: return
        player = null
        prepared = false
        EqualizerManager.release()
        runCatching { mp.release() }
    }

    private fun stateChanged() {
        updateTicker()
        appContext?.let { RadioAppWidgetProvider.updateAllWidgets(it) }
    }

    private fun updateTicker() {
        tickJob?.cancel()
        if (!uiVisible || !_isPlaying.value) return
        tickJob = scope.launch {
            while (true) {
                player?.takeIf { prepared }?.let { _currentTime.value = it.currentPosition / 1000.0 }
                delay(500)
            }
        }
    }
}
