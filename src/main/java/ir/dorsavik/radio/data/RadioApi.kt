/*
 * Declares the radio backend's HTTP endpoints for Retrofit, which builds the implementation at
 * runtime and resolves each relative path against its base URL. Every method suspends, so callers
 * run it from a coroutine. Each call returns the decoded body type, or throws on a transport
 * failure or a non-2xx status. Path values fill the braces in the route, Query values become URL
 * parameters, and Body arguments are serialized by the configured converter. No method takes a
 * session token or header argument.
 */
package ir.dorsavik.radio.data

import ir.dorsavik.radio.data.models.ArtistDetailEnvelope
import ir.dorsavik.radio.data.models.ArtistsEnvelope
import ir.dorsavik.radio.data.models.AuthEnvelope
import ir.dorsavik.radio.data.models.EntityEnvelope
import ir.dorsavik.radio.data.models.FavoriteToggleEnvelope
import ir.dorsavik.radio.data.models.FavoritesEnvelope
import ir.dorsavik.radio.data.models.GenresResponse
import ir.dorsavik.radio.data.models.LoginRequest
import ir.dorsavik.radio.data.models.LyricsEnvelope
import ir.dorsavik.radio.data.models.NotificationsResponse
import ir.dorsavik.radio.data.models.PlaylistBody
import ir.dorsavik.radio.data.models.PlaylistCreatedEnvelope
import ir.dorsavik.radio.data.models.PlaylistEnvelope
import ir.dorsavik.radio.data.models.PlaylistsEnvelope
import ir.dorsavik.radio.data.models.ProfileEnvelope
import ir.dorsavik.radio.data.models.ShazamEnvelope
import ir.dorsavik.radio.data.models.SimpleMessage
import ir.dorsavik.radio.data.models.SpotifyImportBody
import ir.dorsavik.radio.data.models.StationsResponse
import ir.dorsavik.radio.data.models.TelegramForgotPasswordRequest
import ir.dorsavik.radio.data.models.TelegramForgotPasswordResponse
import ir.dorsavik.radio.data.models.TelegramInitSignupRequest
import ir.dorsavik.radio.data.models.TelegramInitSignupResponse
import ir.dorsavik.radio.data.models.TelegramResetPasswordRequest
import ir.dorsavik.radio.data.models.TelegramTokenBody
import ir.dorsavik.radio.data.models.TelegramTokenEnvelope
import ir.dorsavik.radio.data.models.TelegramVerifyOtpRequest
import ir.dorsavik.radio.data.models.TrackBody
import ir.dorsavik.radio.data.models.TrackEditBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit API of the radio backend. */
interface RadioApi {
    // Core
    @GET("api/stations") suspend fun stations(): StationsResponse
    @GET("api/genres") suspend fun genres(): GenresResponse
    /**
     * Retrofit leaves out a null query value, so a null artist or duration sends no such parameter
     * at all. The strings given are URL-encoded.
     */
    @GET("api/lyrics") suspend fun lyrics(
        @Query("genre") genre: String,
        @Query("title") title: String,
        @Query("artist") artist: String?,
        @Query("duration") duration: Int?,
    ): LyricsEnvelope
    /**
     * The Spotify link goes as a query value rather than a path segment, so its slashes and colons
     * are escaped instead of changing the route.
     */
    @GET("api/spotify/resolve") suspend fun spotifyResolve(
        @Query("url") url: String,
    ): EntityEnvelope
    /**
     * Posts the import request as a serialized body and returns only a SimpleMessage rather than
     * the imported entity.
     */
    @POST("api/spotify/import") suspend fun spotifyImport(
        @Body body: SpotifyImportBody,
    ): SimpleMessage
    /** SoundCloud search through the backend. */
    @GET("api/soundcloud/search") suspend fun soundcloudSearch(
        @Query("q") q: String,
    ): StationsResponse

    /** Telegram download token request. */
    @POST("api/telegram/download-token")
    suspend fun telegramToken(
        @Body body: TelegramTokenBody,
    ): TelegramTokenEnvelope

    /** Songsara playlist through the backend. */
    @GET("api/songsara/playlist/{postId}") suspend fun songsaraPlaylist(
        @Path("postId") postId: String,
    ): StationsResponse

    /** GET /api/genre/playlists?genre=<name>&limit=<n> - playlists of a genre. */
    @GET("api/genre/playlists") suspend fun genrePlaylists(
        @Query("genre") genre: String,
        @Query("limit") limit: Int = 30,
    ): StationsResponse

    // --- Auth ---------------------------------------------------------------
    @POST("api/auth/login") suspend fun login(@Body body: LoginRequest): AuthEnvelope
    /**
     * Sends an empty POST with no arguments, so the session it ends can only be identified by
     * headers or cookies the HTTP client adds.
     */
    @POST("api/auth/logout") suspend fun logout(): SimpleMessage
    /**
     * Takes no arguments, so the profile returned depends only on what the HTTP client sends with
     * the request.
     */
    @GET("api/auth/me") suspend fun me(): ProfileEnvelope

    // --- Telegram auth ------------------------------------------------------
    @POST("api/auth/telegram/init-signup") suspend fun telegramInitSignup(
        @Body body: TelegramInitSignupRequest
    ): TelegramInitSignupResponse
    /**
     * Returns the same AuthEnvelope type as login, so a verified signup can be handled by the same
     * code that handles a password login.
     */
    @POST("api/auth/telegram/verify-signup-otp") suspend fun telegramVerifySignupOtp(
        @Body body: TelegramVerifyOtpRequest
    ): AuthEnvelope
    /**
     * Returns TelegramForgotPasswordResponse rather than an AuthEnvelope; of the two
     * password-reset calls, only telegramResetPassword returns auth data.
     */
    @POST("api/auth/telegram/forgot-password") suspend fun telegramForgotPassword(
        @Body body: TelegramForgotPasswordRequest
    ): TelegramForgotPasswordResponse
    /**
     * Ends in the same AuthEnvelope type as login and telegramVerifySignupOtp.
     */
    @POST("api/auth/telegram/reset-password") suspend fun telegramResetPassword(
        @Body body: TelegramResetPasswordRequest
    ): AuthEnvelope

    // --- Playlists ----------------------------------------------------------
    @GET("api/playlists") suspend fun playlists(): PlaylistsEnvelope
    /**
     * Playlist ids are Int here and in every playlist route below, and are written into the path
     * segment.
     */
    @GET("api/playlists/{id}") suspend fun playlist(@Path("id") id: Int): PlaylistEnvelope
    /**
     * Returns PlaylistCreatedEnvelope, the only playlist write that does not answer with a
     * SimpleMessage.
     */
    @POST("api/playlists") suspend fun createPlaylist(@Body body: PlaylistBody): PlaylistCreatedEnvelope
    /**
     * Uses PUT with the same PlaylistBody type as createPlaylist, and the target is chosen by the
     * id in the path.
     */
    @PUT("api/playlists/{id}") suspend fun updatePlaylist(
        @Path("id") id: Int, @Body body: PlaylistBody
    ): SimpleMessage
    /**
     * Carries no body; the playlist is chosen only by its path id.
     */
    @DELETE("api/playlists/{id}") suspend fun deletePlaylist(@Path("id") id: Int): SimpleMessage
    /**
     * Posts a TrackBody to the playlist's tracks collection, which is addressed by the Int id.
     */
    @POST("api/playlists/{id}/tracks") suspend fun addTrack(
        @Path("id") id: Int, @Body body: TrackBody
    ): SimpleMessage
    /**
     * Both ids go into the path, and trackId is an Int here, unlike the String trackId of
     * OfflineTrack.
     */
    @DELETE("api/playlists/{id}/tracks/{trackId}") suspend fun deleteTrack(
        @Path("id") id: Int, @Path("trackId") trackId: Int
    ): SimpleMessage
    /**
     * Shares deleteTrack's path and differs only in using PUT and a TrackEditBody.
     */
    @PUT("api/playlists/{id}/tracks/{trackId}") suspend fun editTrack(
        @Path("id") id: Int, @Path("trackId") trackId: Int, @Body body: TrackEditBody
    ): SimpleMessage

    // --- Favorites ----------------------------------------------------------
    @GET("api/favorites") suspend fun favorites(): FavoritesEnvelope
    /**
     * Takes the same TrackBody type as addTrack, so one track payload can serve both a playlist
     * add and a favorite toggle.
     */
    @POST("api/favorites/toggle") suspend fun toggleFavorite(@Body body: TrackBody): FavoriteToggleEnvelope

    // --- Shazam (recognition) -----------------------------------------------
    /** Sends the audio in the request body for song recognition. */
    @POST("api/shazam")
    suspend fun recognizeShazam(@Body body: RequestBody): ShazamEnvelope

    // --- Notifications ------------------------------------------------------
    /** Latest notifications after `since`. */
    @GET("api/notifications/latest")
    suspend fun getLatestNotifications(@Query("since") since: Double): NotificationsResponse

    // --- Artists ------------------------------------------------------------
    /** Artist catalogue, optionally filtered by `category`. */
    @GET("api/artists")
    suspend fun artists(
        @Query("category") category: String? = null,
    ): ArtistsEnvelope

    /** Search across the artist catalogue. */
    @GET("api/artists/search")
    suspend fun searchArtists(
        @Query("q") query: String,
        @Query("limit") limit: Int = 10,
    ): ArtistsEnvelope

    /** Single artist by `id`. */
    @GET("api/artists/{id}")
    suspend fun artist(@Path("id") id: String): ArtistDetailEnvelope
}
