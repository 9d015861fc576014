// Stand-in for the radio backend, which cannot be had here: a small working server on the JDK's
// HttpServer, answering the endpoints of data/RadioApi.kt that the app calls. Its catalogue is
// catalogue.json on the class path; accounts, playlists and favourites live in memory. The
// Telegram bot is not rebuilt: what it would send is logged on the java.util.logging logger
// "telegram-bot".
// /stream/... answers a generated two-second WAV tone whose pitch follows its URL; shazam measures
// the pitch of the clip it is sent and answers the catalogue track whose stream has that pitch, and
// nothing for a silent or unknown clip.
package ir.dorsavik.radio.backend

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.Executors
import java.util.logging.Logger
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

private typealias Json = MutableMap<String, Any?>

object RadioBackend {
    private class Failure(val status: Int, message: String?) : Exception(message)
    private class User(val id: Int, val username: String, var password: String, val displayName: String?)
    private class Pending(val code: String, val user: User, val until: Long = System.currentTimeMillis() + 300_000)
    private class Playlist(val id: Int, val owner: User, var title: String, var description: String?, val tracks: MutableList<Json> = mutableListOf())

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private var server: HttpServer? = null
    private var nextId = 1
    private val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, User>()
    private val signups = mutableMapOf<String, Pending>()
    private val resets = mutableMapOf<String, Pending>()
    private val playlists = mutableMapOf<Int, Playlist>()
    private val favourites = mutableMapOf<User, MutableList<Json>>()

    /** Where the messages of the Telegram bot go instead. */
    val bot: Logger = Logger.getLogger("telegram-bot")

    @Suppress("UNCHECKED_CAST")
    private val catalogue = plain(json.fromJson(RadioBackend::class.java.getResource("/catalogue.json")!!.readText())) as Json
    private val stations = list(catalogue["stations"])
    private val genrePlaylists = catalogue["genre_playlists"] as Json
    private val artists = list(catalogue["artists"])
    private val allTracks = mutableListOf<Json>()

    init {
        (stations + genrePlaylists.values.flatMap(::list)).forEach { s ->
            if (list(s["tracks"]).isEmpty()) s.putIfAbsent("stream_url", "/stream/${s["genre"]}") else fill(s["tracks"], "${s["genre"]}")
        }
        artists.forEach { a ->
            fill(a["tracks"], "artist-${a["id"]}")
            list(a["albums"]).forEach { fill(it["tracks"], "album-${it["id"]}"); it["track_count"] = list(it["tracks"]).size }
            fill(a["singles"], "single-${a["id"]}")
            (a["latest_release"] as Json?)?.let { it.putIfAbsent("stream_url", "/stream/release-${it["id"]}?track=0") }
            a["track_count"] = list(a["tracks"]).size
        }
    }

    /** Starts the server once on 127.0.0.1, at [port] or else a free port, and returns its base URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        val s = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            executor = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
            start()
        }.also { server = it }
        return "http://127.0.0.1:${s.address.port}/"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) = try {
        val path = ex.requestURI.path.trim('/').split('/')
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = ex.requestBody.readBytes()
        if (path[0] == "stream") send(ex, 200, wav(ex.requestURI.toString()), "audio/wav")
        else {
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val (status, reply) = try {
                200 to synchronized(this) { route("${ex.requestMethod} ${path.drop(1).joinToString("/")}", path.drop(1), query, body, token) }
            } catch (e: Exception) {
                val status = (e as? Failure)?.status ?: 400
                status to mapOf("code" to status, "message" to (e as? Failure)?.message)
            }
            send(ex, status, json.toJson(reply).toByteArray(), "application/json; charset=utf-8")
        }
    } finally {
        ex.close()
    }

    private fun route(call: String, path: List<String>, query: Map<String, String>, bytes: ByteArray, token: String?): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        val body = if (bytes.isEmpty() || path[0] == "shazam") mutableMapOf() else plain(json.fromJson(String(bytes))) as Json
        val user = token?.let { tokens[it] }
        fun auth() = user ?: fail(401)
        fun playlist() = playlists[path[1].toInt()]?.takeIf { it.owner == auth() } ?: fail(404)
        fun text(key: String) = (body[key] as? String)?.takeIf { it.isNotBlank() } ?: fail(400)
        fun redeem(from: MutableMap<String, Pending>): User {
            val pending = from[text("session_id")]?.takeIf { it.until > System.currentTimeMillis() } ?: fail(400, "The code has expired; ask for a new one")
            if (pending.code != text("otp_code")) fail(400, "The code is wrong")
            from.remove(text("session_id"))
            return pending.user
        }
        return when (call.replace(Regex("/\\d+"), "/#")) {
            "GET stations" -> ok(stations)
            "GET genres" -> ok(catalogue["genres"])
            "GET genre/playlists" -> ok(list(genrePlaylists[query["genre"]]).take(query["limit"]?.toInt() ?: 30))
            "GET lyrics" -> {
                val found = list(catalogue["lyrics"]).firstOrNull {
                    it["title"].toString().equals(query["title"]?.trim(), true) &&
                        (query["artist"].isNullOrBlank() || it["artist"].toString().equals(query["artist"]?.trim(), true))
                }
                ok(mutableMapOf("found" to (found != null), "synced" to (found != null), "title" to found?.get("title"),
                    "artist" to found?.get("artist"), "lines" to (found?.get("lines") ?: emptyList<Any>())))
            }
            "GET spotify/resolve" -> ok(resolve(query["url"].orEmpty()))
            "POST spotify/import" -> {
                val entity = resolve(text("url"))
                val p = newPlaylist(auth(), body["title"] as? String ?: entity["title"].toString(), body["description"] as? String)
                list(entity["tracks"]).forEach { p.tracks += track(it + ("track_id" to it["id"]) + ("track_type" to "spotify")) }
                ok(null, "${p.tracks.size} tracks imported into \"${p.title}\"")
            }
            "GET soundcloud/search" -> {
                // SoundCloud is never asked: the results are catalogue tracks whose title and
                // artist, taken together, contain every word of q. Each result is wrapped as a
                // one-track "soundcloud" station, and a blank q gives an empty list.
                val words = query["q"].orEmpty().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
                ok(allTracks.filter { t -> words.isNotEmpty() && words.all { "${t["title"]} ${t["artist"]}".lowercase().contains(it) } }
                    .distinctBy { "${it["title"]}|${it["artist"]}" }.map {
                        mutableMapOf("genre" to "sc-${it["track_id"]}", "server_name" to it["title"], "title" to "${it["artist"]} - ${it["title"]}",
                            "source" to "soundcloud", "track_index" to 0, "track_count" to 1, "tracks" to listOf(it))
                    })
            }
            "POST telegram/download-token" -> {
                // No bot is reached, and the UUID is kept nowhere but the log, so no later call
                // here can redeem it.
                val token = UUID.randomUUID().toString()
                bot.info("download token $token for ${body["title"]}")
                ok(mutableMapOf("token" to token), "The Telegram bot is not available here; the token was logged")
            }
            "GET auth/me" -> ok(mutableMapOf("user" to view(auth())))
            "POST auth/logout" -> ok(null, "logged out").also { auth(); tokens.remove(token) }
            "POST auth/login" -> {
                val found = users[text("username")]?.takeIf { it.password == body["password"] } ?: fail(401)
                signedIn(found)
            }
            "POST auth/telegram/init-signup" -> {
                val name = text("username")
                if (name in users) fail(409, "This username is taken")
                val u = User(nextId++, name, text("password"), (body["display_name"] as? String)?.takeIf { it.isNotBlank() })
                ok(null, "The code was sent to Telegram") + session(signups, u, "sign-up")
            }
            "POST auth/telegram/verify-signup-otp" -> {
                val u = redeem(signups)
                if (u.username in users) fail(409, "This username is taken")
                users[u.username] = u
                signedIn(u)
            }
            "POST auth/telegram/forgot-password" -> {
                val u = users[body["identifier"] as? String ?: body["username"] as? String] ?: fail(404)
                ok(null, "The code was sent to Telegram") + session(resets, u, "password reset")
            }
            "POST auth/telegram/reset-password" -> {
                val password = text("new_password")
                redeem(resets).also { it.password = password }.let(::signedIn)
            }
            "GET playlists" -> ok(mutableMapOf("playlists" to playlists.values.filter { it.owner == auth() }.map(::summary),
                "favorites_count" to favourites[user]?.size))
            "GET playlists/#" -> playlist().let { ok(summary(it) + ("tracks" to it.tracks)) }
            "POST playlists" -> newPlaylist(auth(), text("title"), body["description"] as? String).let {
                ok(mutableMapOf("id" to it.id, "title" to it.title, "share_id" to "pl-${it.id}"))
            }
            "PUT playlists/#" -> playlist().let {
                it.title = (body["title"] as? String)?.takeIf { t -> t.isNotBlank() } ?: it.title
                it.description = body["description"] as? String
                ok(null, "saved")
            }
            "DELETE playlists/#" -> ok(null, "deleted").also { playlists.remove(playlist().id) }
            "POST playlists/#/tracks" -> playlist().let { p ->
                if (p.tracks.none { it["track_id"] != null && it["track_id"] == body["track_id"] }) p.tracks += track(body)
                ok(null, "added")
            }
            "PUT playlists/#/tracks/#" -> {
                val t = playlist().tracks.firstOrNull { it["id"] == path[3].toInt() } ?: fail(404)
                body.forEach { (k, v) -> if (v != null && k != "id") t[k] = v }
                ok(null, "saved")
            }
            "DELETE playlists/#/tracks/#" ->
                if (playlist().tracks.removeIf { it["id"] == path[3].toInt() }) ok(null, "removed") else fail(404)
            "GET favorites" -> ok(favourites[auth()].orEmpty())
            "POST favorites/toggle" -> {
                val list = favourites.getOrPut(auth()) { mutableListOf() }
                val key = { t: Map<String, Any?> -> listOf(t["track_type"], t["track_id"] ?: "${t["artist"]}-${t["title"]}") }
                val removed = list.removeIf { key(it) == key(body) }
                if (!removed) list += track(body)
                ok(mutableMapOf("favorited" to !removed))
            }
            "POST shazam" -> {
                val hz = pitch(bytes)
                // Pitches are whole Hz, so at most one lies within half a Hz of the clip's.
                val t = allTracks.firstOrNull { abs(tone(it["stream_url"].toString()) - hz) < 0.5 }
                if (t == null) mutableMapOf("code" to 404, "message" to "No song was recognised")
                else ok(t.filterKeys { it in setOf("title", "artist", "artwork_url", "stream_url", "duration") })
            }
            "GET notifications/latest" -> {
                val since = query["since"]?.toDoubleOrNull() ?: 0.0
                ok(list(catalogue["notifications"]).filter { (it["created_at"] as Number).toDouble() > since }) +
                    ("server_time" to System.currentTimeMillis() / 1000.0)
            }
            "GET artists" -> ok(artists.filter { query["category"] == null || it["category"] == query["category"] }.map(::artistItem))
            "GET artists/search" -> {
                val q = query["q"].orEmpty().trim().lowercase()
                ok(artists.filter { a -> q.isNotEmpty() && listOf("name", "fa_name", "display_name").any { (a[it] as? String)?.lowercase()?.contains(q) == true } }
                    .take(query["limit"]?.toInt() ?: 10).map(::artistItem))
            }
            else -> when {
                call.startsWith("GET artists/") -> ok(artists.firstOrNull { it["id"] == path[1] } ?: fail(404))
                call.startsWith("GET songsara/playlist/") -> ok((stations + genrePlaylists.values.flatMap(::list)).filter { it["genre"] == path[2] })
                else -> fail(404)
            }
        }
    }

    private fun fail(status: Int, message: String? = null): Nothing = throw Failure(status, message)

    private fun ok(data: Any?, message: String? = null): Json = mutableMapOf("code" to 200, "message" to message, "data" to data)

    @Suppress("UNCHECKED_CAST")
    private fun list(value: Any?) = (value as? List<Json>).orEmpty()

    /** Moshi reads every number as a Double; whole ones become Longs, so they are written back without ".0". */
    private fun plain(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k.toString() to plain(v) }
        is List<*> -> value.mapTo(ArrayList(), ::plain)
        is Double -> if (value % 1.0 == 0.0 && abs(value) < 1e15) value.toLong() else value
        else -> value
    }

    /** Gives each catalogue track its id and stream URL, and lists it for search and recognition. */
    private fun fill(tracks: Any?, key: String) = list(tracks).forEachIndexed { i, t ->
        t.putIfAbsent("track_id", "$key-$i")
        t.putIfAbsent("stream_url", "/stream/$key?track=$i")
        allTracks += t
    }

    private fun track(from: Map<String, Any?>): Json = from.filterKeys {
        it in setOf("track_type", "track_id", "title", "artist", "artwork_url", "stream_url", "duration")
    }.toMutableMap().also { it["id"] = nextId++ }

    private fun session(into: MutableMap<String, Pending>, user: User, purpose: String): Json {
        val id = UUID.randomUUID().toString()
        // The reply says this six-digit code went to Telegram, but it reaches only the bot logger,
        // so a client must read it from there and send it to the verify or reset route within the
        // 300 000 ms that Pending allows.
        val code = (100000..999999).random().toString()
        into[id] = Pending(code, user)
        bot.info("$purpose code for ${user.username}: $code")
        return mutableMapOf("session_id" to id, "expires_in" to 300)
    }

    private fun signedIn(user: User): Json {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return ok(mutableMapOf("token" to token, "user" to view(user)))
    }

    private fun view(user: User) = mutableMapOf("id" to user.id, "username" to user.username, "display_name" to (user.displayName ?: user.username))

    private fun newPlaylist(owner: User, title: String, description: String?) =
        Playlist(nextId++, owner, title, description).also { playlists[it.id] = it }

    private fun summary(p: Playlist): Json = mutableMapOf("id" to p.id, "title" to p.title, "description" to p.description,
        "cover_url" to p.tracks.firstNotNullOfOrNull { it["artwork_url"] }, "track_count" to p.tracks.size)

    private fun artistItem(a: Json): Json = a.filterKeys { it !in setOf("tracks", "albums", "singles", "latest_release") }.toMutableMap()

    /** A Spotify link to a catalogue playlist (by its station genre) or album, as an entity with its tracks. */
    private fun resolve(url: String): Json {
        val segments = url.substringBefore('?').trimEnd('/').split('/')
        val kind = segments.getOrNull(segments.size - 2)?.takeIf { it == "playlist" || it == "album" } ?: fail(400, "Not a Spotify playlist or album link")
        val id = segments.last()
        // Only the last two path segments are read, and the id is looked up among catalogue album
        // ids and station or playlist genres, not on Spotify, so a real Spotify link gets a 404
        // unless a catalogue entry carries that same id.
        val found = if (kind == "album") artists.flatMap { list(it["albums"]) }.firstOrNull { it["id"] == id }
        else (stations + genrePlaylists.values.flatMap(::list)).firstOrNull { it["genre"] == id && list(it["tracks"]).isNotEmpty() }
        found ?: fail(404)
        val tracks = list(found["tracks"]).map { t -> t.filterKeys { it != "track_id" } + ("id" to t["track_id"]) }
        return mutableMapOf("id" to id, "type" to kind, "title" to (found["title"] ?: found["server_name"]), "artist" to found["artist"],
            "artwork_url" to found["artwork_url"], "track_count" to tracks.size, "tracks" to tracks)
    }

    /**
     * The pitch in Hz of a 16-bit mono WAV clip, from its upward zero crossings; 0 when it is
     * quieter than a whisper or not a WAV clip.
     */
    private fun pitch(bytes: ByteArray): Double {
        val text = String(bytes, Charsets.ISO_8859_1)
        val at = text.indexOf("data", 12)
        if (!text.startsWith("RIFF") || at < 0) return 0.0
        val b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val rate = b.getInt(24)
        val samples = (at + 8 until bytes.size - 1 step 2).map { b.getShort(it).toInt() }
        if (samples.none { abs(it) > 100 }) return 0.0
        val crossings = samples.zipWithNext().count { (a, c) -> a < 0 && c >= 0 }
        return crossings.toDouble() * rate / samples.size
    }

    private fun tone(seed: String) = 220 + (seed.hashCode() and 0x1ff)

    /** A two-second 16-bit mono WAV sine tone whose pitch follows [seed]. */
    private fun wav(seed: String): ByteArray {
        val rate = 8000
        val n = rate * 2
        val hz = tone(seed)
        val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(rate).putInt(rate * 2).putShort(2).putShort(16).put("data".toByteArray()).putInt(n * 2)
        repeat(n) { b.putShort((sin(2 * PI * hz * it / rate) * 8000).toInt().toShort()) }
        return b.array()
    }

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders["Content-Type"] = type
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
