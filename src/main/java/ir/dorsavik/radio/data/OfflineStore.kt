/*
 * Keeps downloaded audio files under the app's files directory and mirrors their metadata, saved
 * playlists, cached playlist details and cached station track lists in one SharedPreferences file
 * as JSON. init must run first: it sets the context that getFile needs, loads each JSON value
 * through a Moshi adapter built on first use, and drops track entries whose file is gone. Each
 * mutator changes the in-memory state and then rewrites the whole matching JSON key. Downloads run
 * on the IO dispatcher, write the body to the track's file, and only then add an OfflineTrack to
 * the tracks flow. The station builders turn stored entries back into playable Station objects.
 */
package ir.dorsavik.radio.data

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Types
import ir.dorsavik.radio.data.models.PlaylistDetail
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Persists downloaded tracks on-device.
 * Files live in app's filesDir/offline; metadata in SharedPreferences as JSON.
 */
object OfflineStore {

    /**
     * PREFS names the SharedPreferences file; each KEY_ constant holds one whole JSON document
     * that is rewritten in full on every change.
     */
    private const val PREFS = "offline_store"
    private const val KEY_JSON = "offline_json"
    private const val KEY_PLAYLISTS_JSON = "offline_playlists_json"
    private const val KEY_CACHED_DETAILS_JSON = "cached_playlist_details_json"
    private const val KEY_CACHED_STATIONS_JSON = "cached_station_tracks_json"

    /**
     * Both stay null until init runs; while null, getFile returns null, download fails early and
     * each persist call does nothing.
     */
    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null

    /**
     * Built on first use, so ApiClient.moshi is only touched when JSON is first read or written;
     * the parameterized type keeps the element type that a plain List class would lose.
     */
    private val trackListAdapter by lazy {
        ApiClient.moshi.adapter<List<OfflineTrack>>(
            Types.newParameterizedType(List::class.java, OfflineTrack::class.java)
        )
    }

    private val playlistListAdapter by lazy {
        ApiClient.moshi.adapter<List<OfflinePlaylist>>(
            Types.newParameterizedType(List::class.java, OfflinePlaylist::class.java)
        )
    }

    private val detailsMapAdapter by lazy {
        ApiClient.moshi.adapter<Map<String, PlaylistDetail>>(
            Types.newParameterizedType(Map::class.java, String::class.java, PlaylistDetail::class.java)
        )
    }

    /**
     * The nested parameterized type describes a map from genre to a list of PlaylistTrack.
     */
    private val stationTracksMapAdapter by lazy {
        ApiClient.moshi.adapter<Map<String, List<PlaylistTrack>>>(
            Types.newParameterizedType(Map::class.java, String::class.java,
                Types.newParameterizedType(List::class.java, PlaylistTrack::class.java))
        )
    }

    /**
     * Exposed read-only through tracks; the list is always replaced with a new one, so collectors
     * see each change as a new value.
     */
    private val _tracks = MutableStateFlow<List<OfflineTrack>>(emptyList())
    val tracks = _tracks.asStateFlow()

    private val _playlists = MutableStateFlow<List<OfflinePlaylist>>(emptyList())
    val playlists = _playlists.asStateFlow()

    /**
     * Plain maps keyed by the playlist id turned into text and by station genre; unlike the flows
     * they are not observable.
     */
    private val _cachedDetails = mutableMapOf<String, PlaylistDetail>()
    private val _cachedStationTracks = mutableMapOf<String, List<PlaylistTrack>>()

    /**
     * Client used by download; OkHttp applies the read timeout to each read, not to the whole
     * transfer.
     */
    private val downloadClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * download refuses to run while this is true.
     */
    val requiresAuth: Boolean get() = !AuthStore.isAuthed

    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val json = prefs?.getString(KEY_JSON, null)
        // A missing, blank or unparseable value gives an empty list rather than an exception.
        _tracks.value = if (!json.isNullOrBlank()) {
            runCatching { trackListAdapter.fromJson(json) ?: emptyList() }.getOrDefault(emptyList())
        } else emptyList()

        // Prune stale entries
        _tracks.value = _tracks.value.filter { getFile(it.trackId)?.exists() == true }
        // Writes the pruned list back at once, so entries without files are gone from storage too.
        persistTracks()

        val plJson = prefs?.getString(KEY_PLAYLISTS_JSON, null)
        _playlists.value = if (!plJson.isNullOrBlank()) {
            runCatching { playlistListAdapter.fromJson(plJson) ?: emptyList() }.getOrDefault(emptyList())
        } else emptyList()

        val detailsJson = prefs?.getString(KEY_CACHED_DETAILS_JSON, null)
        if (!detailsJson.isNullOrBlank()) {
            // putAll merges into the existing map, so a parse failure leaves the cache as it was
            // and a second init keeps earlier entries.
            runCatching { detailsMapAdapter.fromJson(detailsJson) }.getOrNull()?.let { _cachedDetails.putAll(it) }
        }

        val stationsJson = prefs?.getString(KEY_CACHED_STATIONS_JSON, null)
        if (!stationsJson.isNullOrBlank()) {
            runCatching { stationTracksMapAdapter.fromJson(stationsJson) }.getOrNull()?.let { _cachedStationTracks.putAll(it) }
        }
    }

    /**
     * A serialization error yields null, and putString with null removes the key; apply writes to
     * disk asynchronously.
     */
    private fun persistTracks() {
        val j = runCatching { trackListAdapter.toJson(_tracks.value) }.getOrNull()
        prefs?.edit()?.putString(KEY_JSON, j)?.apply()
    }

    private fun persistPlaylists() {
        val j = runCatching { playlistListAdapter.toJson(_playlists.value) }.getOrNull()
        prefs?.edit()?.putString(KEY_PLAYLISTS_JSON, j)?.apply()
    }

    private fun persistDetails() {
        val j = runCatching { detailsMapAdapter.toJson(_cachedDetails) }.getOrNull()
        prefs?.edit()?.putString(KEY_CACHED_DETAILS_JSON, j)?.apply()
    }

    private fun persistStationTracks() {
        val j = runCatching { stationTracksMapAdapter.toJson(_cachedStationTracks) }.getOrNull()
        prefs?.edit()?.putString(KEY_CACHED_STATIONS_JSON, j)?.apply()
    }

    /**
     * Details with no id are ignored. Id 42 is stored under key "42", and if an offline playlist
     * "custom-42" exists it is rewritten with the new title, cover and tracks, which also moves it
     * to the end of the playlists list.
     */
    fun cachePlaylistDetail(detail: PlaylistDetail) {
        val id = detail.id ?: return
        _cachedDetails[id.toString()] = detail
        persistDetails()
        val customId = "custom-$id"
        if (_playlists.value.any { it.id == customId }) {
            saveOfflinePlaylist(
                id = customId,
                title = detail.title ?: "",
                description = detail.description,
                coverUrl = detail.coverUrl,
                source = "custom",
                tracks = detail.tracks.orEmpty()
            )
        }
    }

    fun getCachedPlaylistDetail(id: Int): PlaylistDetail? = _cachedDetails[id.toString()]

    /**
     * Appends the track unless one with the same resolvedTrackId is already there, so adding twice
     * leaves one copy. Fields already cached win over the passed title and cover; with nothing
     * cached, a new detail is built from the arguments alone.
     */
    fun addTrackToCachedPlaylist(playlistId: Int, playlistTitle: String, coverUrl: String?, track: PlaylistTrack) {
        val existing = _cachedDetails[playlistId.toString()]
        val tracks = (existing?.tracks.orEmpty()).toMutableList()
        if (tracks.none { it.resolvedTrackId == track.resolvedTrackId }) {
            tracks.add(track)
        }
        _cachedDetails[playlistId.toString()] = PlaylistDetail(
            id = playlistId,
            title = existing?.title ?: playlistTitle,
            description = existing?.description,
            coverUrl = existing?.coverUrl ?: coverUrl,
            tracks = tracks
        )
        persistDetails()
        val customId = "custom-$playlistId"
        // Keeps a saved offline copy of this playlist in step with the cache.
        if (_playlists.value.any { it.id == customId }) {
            saveOfflinePlaylist(
                id = customId,
                title = existing?.title ?: playlistTitle,
                description = existing?.description,
                coverUrl = existing?.coverUrl ?: coverUrl,
                source = "custom",
                tracks = tracks
            )
        }
    }

    fun cacheStationTracks(genre: String, tracks: List<PlaylistTrack>) {
        // Blank genres and empty lists are ignored, so an empty list never replaces a cached one.
        if (genre.isNotBlank() && tracks.isNotEmpty()) {
            _cachedStationTracks[genre] = tracks
            persistStationTracks()
        }
    }

    fun getCachedStationTracks(genre: String): List<PlaylistTrack>? = _cachedStationTracks[genre]

    fun saveOfflinePlaylist(
        id: String,
        title: String,
        description: String? = null,
        coverUrl: String? = null,
        source: String? = "custom",
        tracks: List<PlaylistTrack>
    ) {
        val p = OfflinePlaylist(id, title, description, coverUrl, source, tracks)
        // Removes any entry with the same id and appends the new one, so ids stay unique and the
        // latest save is last.
        _playlists.value = _playlists.value.filter { it.id != id } + p
        persistPlaylists()
    }

    fun removeOfflinePlaylist(id: String) {
        _playlists.value = _playlists.value.filter { it.id != id }
        persistPlaylists()
    }

    fun getOfflinePlaylist(id: String): OfflinePlaylist? = _playlists.value.firstOrNull { it.id == id }

    fun isDownloaded(trackId: String?): Boolean {
        // True only when a file exists on disk for the id; a metadata entry alone is not enough.
        if (trackId.isNullOrBlank()) return false
        val file = getFile(trackId)
        if (file?.exists() == true) return true
        
        return _tracks.value.any { track ->
            track.trackId == trackId && getFile(track.trackId)?.exists() == true
        }
    }

    /**
     * Tries three keys in order: the track's resolved id, the station's current track id, then a
     * case-insensitive title match that also needs the artist when one is known. A track with no
     * id, title "Rain" and no artist matches the first stored entry titled "rain" by any artist,
     * and counts only if that entry's file exists.
     */
    fun isDownloaded(track: PlaylistTrack?, station: Station? = null): Boolean {
        if (track == null && station == null) return false
        val tid = track?.resolvedTrackId?.takeIf { it.isNotEmpty() }
        if (tid != null && isDownloaded(tid)) return true
        
        val sid = station?.currentTrackId
        if (!sid.isNullOrBlank() && isDownloaded(sid)) return true
        
        val title = track?.title ?: station?.displayTrackTitle
        val artist = track?.artist ?: station?.displayArtist
        if (!title.isNullOrBlank()) {
            val match = _tracks.value.firstOrNull { 
                it.title.equals(title, ignoreCase = true) && (artist.isNullOrBlank() || it.artist.equals(artist, ignoreCase = true))
            }
            if (match != null) {
                val file = getFile(match.trackId)
                if (file?.exists() == true) return true
            }
        }
        return false
    }

    fun getFile(trackId: String?): File? {
        if (trackId.isNullOrBlank()) return null
        val ctx = appContext ?: return null
        // Creates the directory on demand, so each lookup may touch the disk.
        val dir = File(ctx.filesDir, "offline").apply { if (!exists()) mkdirs() }
        // Every character other than letters, digits, underscore and hyphen becomes an underscore,
        // so path separators never reach the file name; "sc:123/4" gives "sc_123_4.mp3". Different
        // ids can thus share one file name.
        val sanitized = trackId.replace(Regex("[^A-Za-z0-9_-]"), "_")
        return File(dir, "$sanitized.mp3")
    }

    /**
     * Same three-step lookup as isDownloaded but returns the file. When nothing exists it still
     * returns the path for the station's current track id, or null when that id is blank, so
     * callers must check exists.
     */
    fun getFileForStation(station: Station): File? {
        val track = station.currentTrack
        val tid = track?.resolvedTrackId?.takeIf { it.isNotEmpty() }
        if (tid != null) {
            val trackFile = getFile(tid)
            if (trackFile?.exists() == true) return trackFile
        }
        val sid = station.currentTrackId
        val stationFile = getFile(sid)
        if (stationFile?.exists() == true) return stationFile
        
        val title = track?.title ?: station.displayTrackTitle
        val artist = track?.artist ?: station.displayArtist
        if (!title.isNullOrBlank()) {
            val match = _tracks.value.firstOrNull { 
                it.title.equals(title, ignoreCase = true) && (artist.isNullOrBlank() || it.artist.equals(artist, ignoreCase = true))
            }
            if (match != null) {
                val matchFile = getFile(match.trackId)
                if (matchFile?.exists() == true) return matchFile
            }
        }
        return stationFile
    }

    suspend fun download(
        track: PlaylistTrack,
        station: Station? = null,
        progress: ((Int) -> Unit)? = null
    ): Result<OfflineTrack> = withContext(Dispatchers.IO) {
        if (requiresAuth) {
            return@withContext Result.failure(IllegalStateException("برای ذخیره آفلاین باید وارد حساب شوی"))
        }
        if (appContext == null) {
            return@withContext Result.failure(IllegalStateException("Context not initialized"))
        }

        val title = track.title ?: station?.displayTrackTitle ?: "بدون عنوان"
        val artist = track.artist ?: station?.displayArtist
        
        // A track counts as live when the station or track is of radio type, or when its URL
        // contains /stream/ and the track's own URL has no ?track= part; ".../stream/jazz" is
        // live, ".../stream/x?track=9" is not.
        val isRadioType = station?.source == "radio" || track.trackType == "radio"
        val directUrl = track.streamUrl ?: station?.currentStreamUrl
        val isLiveStream = isRadioType || (directUrl.orEmpty().contains("/stream/") && 
                !track.streamUrl.orEmpty().contains("?track="))

        // Id fallback order: resolved track id, station's current track id, then the hash of
        // "live-<artist>-<title>", so a track without ids gets the same id each time for the same
        // artist and title.
        val trackId = track.resolvedTrackId?.takeIf { it.isNotEmpty() }
            ?: station?.currentTrackId
            ?: "live-${artist.orEmpty()}-$title".hashCode().toString()

        // Returns the stored entry instead of downloading again; a file with no entry falls
        // through and is downloaded over.
        if (isDownloaded(trackId)) {
            _tracks.value.firstOrNull { it.trackId == trackId }?.let {
                return@withContext Result.success(it)
            }
        }

        var finalStreamUrl = ApiClient.absolute(directUrl)
        var finalArtwork = track.artworkUrl ?: station?.currentTrackArtwork
        var finalDuration = track.duration

        // Live streams and unusable URLs are resolved to a downloadable file via search
        if (isLiveStream || finalStreamUrl.isNullOrBlank() || finalStreamUrl!!.endsWith(".m3u8")) {
            // The query is "artist title", or just the title when there is no artist; the first
            // search result supplies the URL, and a failed search call counts as no result.
            val q = (if (!artist.isNullOrBlank()) "$artist $title" else title).trim()
            val response = runCatching { ApiClient.api.soundcloudSearch(q) }.getOrNull()
            val searchStation = response?.data?.firstOrNull()

            val resolvedUrl = searchStation?.currentStreamUrl 
                ?: searchStation?.tracks?.firstOrNull()?.streamUrl

            if (resolvedUrl.isNullOrBlank()) {
                return@withContext Result.failure(IllegalStateException("امکان دریافت فایل صوتی این آهنگ لایو وجود ندارد"))
            }

            finalStreamUrl = ApiClient.absolute(resolvedUrl)
            if (finalArtwork.isNullOrBlank()) {
                finalArtwork = searchStation?.currentTrackArtwork ?: searchStation?.artworkUrl
            }
            // Takes the search result's duration even when it is null, replacing the track's own
            // value.
            finalDuration = searchStation?.tracks?.firstOrNull()?.duration
        }

        val fileObj = getFile(trackId) ?: return@withContext Result.failure(IllegalStateException("مسیر فایل نامعتبر است"))

        try {
            val request = Request.Builder().url(finalStreamUrl!!).build()
            // Blocking call, which is why the function runs on the IO dispatcher; use closes the
            // response even when the block throws.
            downloadClient.newCall(request).execute().use { res ->
                if (!res.isSuccessful) {
                    throw IllegalStateException("دانلود ناموفق بود (کد: ${res.code})")
                }
                val body = res.body ?: throw IllegalStateException("پاسخ سرور خالی بود")
                // contentLength is -1 when the size is unknown, and progress is then never
                // reported.
                val totalBytes = body.contentLength()
                var downloadedBytes = 0L

                body.byteStream().use { input ->
                    fileObj.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var len: Int
                        while (input.read(buffer).also { len = it } != -1) {
                            output.write(buffer, 0, len)
                            downloadedBytes += len
                            if (totalBytes > 0 && progress != null) {
                                // 512000 of 2048000 bytes gives 25; the multiply is done in Long
                                // before the divide, so large files neither overflow nor stall at
                                // 0.
                                val percent = (downloadedBytes * 100 / totalBytes).toInt()
                                progress(percent)
                            }
                        }
                    }
                }
            }

            val off = OfflineTrack(
                trackId = trackId,
                title = title,
                artist = artist,
                artworkUrl = finalArtwork,
                streamUrl = finalStreamUrl,
                duration = finalDuration,
                fileName = fileObj.name
            )
            // The entry is recorded only after the whole body is written.
            // update is atomic, so two downloads ending together both keep their entry.
            _tracks.update { list -> list.filter { it.trackId != trackId } + off }
            // The whole list is rewritten under KEY_JSON.
            persistTracks()
            Result.success(off)
        } catch (e: Exception) {
            // Any failure, including a non-2xx code, deletes the partial file so isDownloaded does
            // not see it; the exception is returned inside the Result, not thrown.
            runCatching { fileObj.delete() }
            Result.failure(e)
        }
    }

    suspend fun downloadStation(station: Station): Result<OfflineTrack> {
        // Uses the station's current track, or builds one from the station's current-track fields
        // when it has none.
        val track = station.currentTrack ?: PlaylistTrack(
            trackType = station.currentTrackType,
            trackId = station.currentTrackId,
            title = station.displayTrackTitle,
            artist = station.displayArtist,
            artworkUrl = station.currentTrackArtwork,
            streamUrl = station.currentStreamUrl
        )
        return download(track, station)
    }

    suspend fun downloadPlaylist(
        playlistId: String,
        title: String,
        description: String? = null,
        coverUrl: String? = null,
        source: String? = "custom",
        tracks: List<PlaylistTrack>,
        stationForIndex: (Int) -> Station,
        onProgress: (current: Int, total: Int) -> Unit
    ) = withContext(Dispatchers.IO) {
        // The playlist is saved before any download starts, so it is listed offline even if tracks
        // fail. onProgress gets a 1-based index before each track, (1, 10) for the first of ten,
        // even for tracks already on disk; failures of single tracks are swallowed and the loop
        // goes on.
        saveOfflinePlaylist(playlistId, title, description, coverUrl, source, tracks)
        tracks.forEachIndexed { index, t ->
            onProgress(index + 1, tracks.size)
            if (!isDownloaded(t.resolvedTrackId)) {
                runCatching { download(t, stationForIndex(index)) }
            }
        }
    }

    suspend fun downloadPlaylist(
        tracks: List<PlaylistTrack>,
        stationForIndex: (Int) -> Station,
        onProgress: (current: Int, total: Int) -> Unit
    ) = withContext(Dispatchers.IO) {
        // Same loop as the other overload, but no playlist entry is saved.
        tracks.forEachIndexed { index, t ->
            onProgress(index + 1, tracks.size)
            if (!isDownloaded(t.resolvedTrackId)) {
                runCatching { download(t, stationForIndex(index)) }
            }
        }
    }

    fun isPlaylistDownloaded(tracks: List<PlaylistTrack>): Boolean {
        // An empty list counts as not downloaded.
        if (tracks.isEmpty()) return false
        return tracks.all { isDownloaded(it) }
    }

    fun getDownloadedCount(tracks: List<PlaylistTrack>): Int {
        return tracks.count { isDownloaded(it) }
    }

    fun remove(trackId: String) {
        // The entry is removed even when there is no file or the delete fails.
        val f = getFile(trackId)
        if (f != null) runCatching { f.delete() }
        _tracks.update { list -> list.filter { it.trackId != trackId } }
        persistTracks()
    }

    fun removePlaylist(tracks: List<PlaylistTrack>) {
        // Removes files and entries only; saved offline playlists that list these tracks are left
        // in place.
        tracks.forEach { remove(it.resolvedTrackId) }
    }

    // ----- offline player helpers -----

    fun stationForOffline(track: OfflineTrack): Station {
        // streamUrl is the local absolute path, or null before init; the genre "offline-<id>"
        // gives each single-track station its own key.
        val f = getFile(track.trackId)
        val pt = PlaylistTrack(
            trackType = "offline",
            trackId = track.trackId,
            title = track.title,
            artist = track.artist,
            artworkUrl = track.artworkUrl,
            streamUrl = f?.absolutePath,
            duration = track.duration
        )
        return Station.make(
            genre = "offline-${track.trackId}",
            serverName = track.title,
            title = track.title,
            artworkUrl = track.artworkUrl,
            source = "offline",
            tracks = listOf(pt)
        )
    }

    /**
     * Every list station shares genre "offline-all"; its cover is the first track's artwork, null
     * for an empty list.
     */
    fun stationForOfflineList(tracks: List<OfflineTrack>, title: String = "آهنگ\u200cهای دانلودی"): Station {
        val items = tracks.map { off ->
            val f = getFile(off.trackId)
            PlaylistTrack(
                trackType = "offline",
                trackId = off.trackId,
                title = off.title,
                artist = off.artist,
                artworkUrl = off.artworkUrl,
                streamUrl = f?.absolutePath,
                duration = off.duration
            )
        }
        return Station.make(
            genre = "offline-all",
            serverName = title,
            title = title,
            artworkUrl = tracks.firstOrNull()?.artworkUrl,
            source = "offline",
            tracks = items
        )
    }

    fun stationForOfflinePlaylist(playlist: OfflinePlaylist): Station {
        // Tracks are passed as saved, so their streamUrl values are the stored ones, not local
        // file paths; a null source becomes "custom".
        return Station.make(
            genre = playlist.id,
            serverName = playlist.title,
            title = playlist.title,
            artworkUrl = playlist.coverUrl,
            source = playlist.source ?: "custom",
            tracks = playlist.tracks
        )
    }
}
