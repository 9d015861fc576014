package ir.dorsavik.radio.data

import android.content.Context
import android.content.SharedPreferences
import ir.dorsavik.radio.data.models.AuthEnvelope
import ir.dorsavik.radio.data.models.LoginRequest
import ir.dorsavik.radio.data.models.PlaylistBody
import ir.dorsavik.radio.data.models.PlaylistSummary
import ir.dorsavik.radio.data.models.PlaylistTrack
import ir.dorsavik.radio.data.models.Station
import ir.dorsavik.radio.data.models.TelegramForgotPasswordRequest
import ir.dorsavik.radio.data.models.TelegramForgotPasswordResponse
import ir.dorsavik.radio.data.models.TelegramInitSignupRequest
import ir.dorsavik.radio.data.models.TelegramInitSignupResponse
import ir.dorsavik.radio.data.models.TelegramResetPasswordRequest
import ir.dorsavik.radio.data.models.TelegramVerifyOtpRequest
import ir.dorsavik.radio.data.models.TrackBody
import ir.dorsavik.radio.data.models.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The signed-in account: its token (held by [ApiClient]), user, playlists and favourites.
 * The token and user are kept in SharedPreferences and restored in [init].
 * Server calls throw on failure; callers catch and show [ApiClient.errorMessage].
 */
object AuthStore {
    private const val PREFS = "auth_store"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER = "user_json"

    private var prefs: SharedPreferences? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val userAdapter by lazy { ApiClient.moshi.adapter(User::class.java) }

    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user.asStateFlow()

    private val _playlists = MutableStateFlow<List<PlaylistSummary>>(emptyList())
    val playlists: StateFlow<List<PlaylistSummary>> = _playlists.asStateFlow()

    private val _favorites = MutableStateFlow<List<PlaylistTrack>>(emptyList())

    val isAuthed: Boolean get() = !ApiClient.token.isNullOrBlank()

    /** The favourites as one on-demand station of genre "favorites". */
    val favoritesStation: Station
        get() = Station.make(
            genre = "favorites",
            title = LanguageStore.strings.likedSongs,
            source = "favorites",
            tracks = _favorites.value,
        )

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        ApiClient.token = prefs?.getString(KEY_TOKEN, null)
        _user.value = prefs?.getString(KEY_USER, null)?.let {
            runCatching { userAdapter.fromJson(it) }.getOrNull()
        }
        if (isAuthed) scope.launch { refreshLibrary() }
    }

    suspend fun login(username: String, password: String) {
        signIn(ApiClient.api.login(LoginRequest(username, password)))
    }

    suspend fun telegramInitSignup(
        username: String,
        password: String,
        displayName: String?,
    ): TelegramInitSignupResponse =
        ApiClient.api.telegramInitSignup(TelegramInitSignupRequest(username, password, displayName))

    suspend fun telegramVerifySignup(sessionId: String, otp: String) {
        signIn(ApiClient.api.telegramVerifySignupOtp(TelegramVerifyOtpRequest(sessionId, otp)))
    }

    suspend fun telegramForgotPassword(identifier: String): TelegramForgotPasswordResponse =
        ApiClient.api.telegramForgotPassword(TelegramForgotPasswordRequest(identifier))

    suspend fun telegramResetPassword(sessionId: String, otp: String, newPassword: String) {
        signIn(ApiClient.api.telegramResetPassword(TelegramResetPasswordRequest(sessionId, otp, newPassword)))
    }

    /** Login, signup verification and password reset all end here with the same envelope. */
    private suspend fun signIn(envelope: AuthEnvelope) {
        val token = envelope.data?.token?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException(envelope.message ?: "ورود ناموفق بود")
        val user = envelope.data.user
        ApiClient.token = token
        _user.value = user
        prefs?.edit()
            ?.putString(KEY_TOKEN, token)
            ?.putString(KEY_USER, user?.let { userAdapter.toJson(it) })
            ?.apply()
        refreshLibrary()
    }

    /** Clears the account here even when the server call fails. */
    suspend fun logout() {
        runCatching { ApiClient.api.logout() }
        ApiClient.token = null
        _user.value = null
        _playlists.value = emptyList()
        _favorites.value = emptyList()
        prefs?.edit()?.remove(KEY_TOKEN)?.remove(KEY_USER)?.apply()
    }

    /** Reloads playlists and favourites; a failure keeps the lists already shown. */
    suspend fun refreshLibrary() {
        if (!isAuthed) return
        runCatching { ApiClient.api.playlists() }
            .onSuccess { _playlists.value = it.data?.playlists.orEmpty() }
        runCatching { ApiClient.api.favorites() }
            .onSuccess { env ->
                _favorites.value = env.data.orEmpty().map {
                    PlaylistTrack(it.id, it.trackType, it.trackId, it.title, it.artist, it.artworkUrl, it.streamUrl, it.duration)
                }
            }
    }

    suspend fun createPlaylist(title: String): PlaylistSummary {
        val response = ApiClient.api.createPlaylist(PlaylistBody(title, null))
        val id = response.data?.id
            ?: throw IllegalStateException(response.message ?: "ساخت پلی\u200cلیست ناموفق بود")
        refreshLibrary()
        return PlaylistSummary(id, response.data.title ?: title)
    }

    suspend fun addToPlaylist(playlistId: Int, station: Station) {
        ApiClient.api.addTrack(playlistId, trackBody(station))
        refreshLibrary()
    }

    suspend fun updatePlaylist(id: Int, title: String, description: String) {
        ApiClient.api.updatePlaylist(id, PlaylistBody(title, description))
        refreshLibrary()
    }

    suspend fun toggleFavorite(station: Station) {
        ApiClient.api.toggleFavorite(trackBody(station))
        refreshLibrary()
    }

    /** The station's current track, keyed like the offline copies by its resolved id. */
    private fun trackBody(station: Station): TrackBody = TrackBody(
        trackType = station.currentTrackType,
        trackId = station.currentTrack?.resolvedTrackId ?: station.currentTrackId,
        title = station.displayTrackTitle,
        artist = station.displayArtist,
        artworkUrl = station.currentTrackArtwork,
        streamUrl = station.currentStreamUrl,
        duration = station.currentTrack?.duration,
    )
}
