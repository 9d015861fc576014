/*
 * Keeps the app's display language, either "fa" or "en", in one process-wide object, saves it in
 * SharedPreferences, and derives the layout direction, a time-of-day greeting and a full set of UI
 * strings from it. init must run once with a Context before changes can be saved: it loads the
 * stored code into the StateFlow, and until then the flow holds "fa" and setLanguage changes only
 * memory. setLanguage and toggle write the language, updating the flow and the stored value
 * together. isEnglish, layoutDirection, strings and greeting read the flow's current value on
 * every access, so UI that must refresh after a switch collects currentLang.
 */
package ir.dorsavik.radio.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.unit.LayoutDirection
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton language manager.
 * Supports Persian (Farsi) and English; the active language is exposed as a StateFlow.
 */
object LanguageStore {
    /**
     * Preference file name and key. Renaming either makes a previously saved choice unreachable,
     * because getString then returns its default and init falls back to Persian.
     */
    private const val PREFS_NAME = "dorsavik_language_prefs"
    private const val KEY_LANG = "selected_language"

    /**
     * Public language codes. setLanguage stores only these two values, and every derived property
     * branches only on whether the current value equals LANG_EN.
     */
    const val LANG_FA = "fa"
    const val LANG_EN = "en"

    /**
     * Null until init runs. Every write goes through a safe call, so before init a choice is kept
     * in memory only and is lost when the process ends and the object starts again from Persian.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Starts as Persian, so before init, or when nothing was saved, the app is right-to-left with
     * Persian text.
     */
    private val _currentLang = MutableStateFlow(LANG_FA)
    /**
     * Read-only view handed to collectors; only init, setLanguage and toggle assign the backing
     * flow. A StateFlow ignores an assignment equal to its current value, so selecting the
     * language already active emits nothing.
     */
    val currentLang: StateFlow<String> = _currentLang.asStateFlow()

    /**
     * Must be called before setLanguage can persist anything; it both opens the preferences and
     * loads the saved choice.
     */
    fun init(context: Context) {
        // Makes init idempotent. Once prefs is set, later calls, even with another Context, keep
        // the first preferences and do not reload the stored language.
        if (prefs != null) return
        // Takes the application context so the singleton does not hold an Activity alive.
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // getString returns LANG_FA when the key is absent, and the elvis covers its nullable
        // return type. The stored text is assigned as-is, without the "en"-or-Persian mapping that
        // setLanguage applies.
        val saved = prefs?.getString(KEY_LANG, LANG_FA) ?: LANG_FA
        // Overwrites whatever was set before init, so a setLanguage call made earlier is replaced
        // by the saved value.
        _currentLang.value = saved
    }

    /**
     * Accepts any string, but only the exact text "en" selects English. Anything else, such as
     * "EN" or "en-US", falls back to Persian, so every value written to preferences from here is
     * one of the two codes.
     */
    fun setLanguage(lang: String) {
        val finalLang = if (lang == LANG_EN) LANG_EN else LANG_FA
        // The flow is updated before the preference write, so collectors see the new language at
        // once, even while prefs is still null.
        _currentLang.value = finalLang
        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background without reporting failure. The whole chain is skipped while prefs is null.
        prefs?.edit()?.putString(KEY_LANG, finalLang)?.apply()
    }

    /**
     * Flips the language and persists the result through setLanguage. For example "fa" becomes
     * "en" and "en" becomes "fa"; any current value other than "fa" also switches to "fa".
     */
    fun toggle() {
        val next = if (_currentLang.value == LANG_FA) LANG_EN else LANG_FA
        setLanguage(next)
    }

    /**
     * Computed on each read from the flow's present value. It is not observable itself, so Compose
     * code that reads it will not recompose on a switch unless it also observes currentLang.
     */
    val isEnglish: Boolean get() = _currentLang.value == LANG_EN

    /**
     * English lays out left-to-right; Persian, and every value other than "en", right-to-left.
     * Like isEnglish, it is recomputed on each access.
     */
    val layoutDirection: LayoutDirection
        get() = if (isEnglish) LayoutDirection.Ltr else LayoutDirection.Rtl

    /**
     * Picks a greeting from the device's local hour and the current language, with the same four
     * hour ranges in both branches.
     */
    fun greeting(): String {
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone and is read fresh on each call,
        // so repeated calls can return different greetings.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return if (isEnglish) {
            when {
                // Ranges are inclusive and tested in order: 5–11 morning, 12–16 afternoon, 17–20
                // evening, and the else branch covers 21–23 and 0–4. For example, 16:59 gives hour
                // 16, afternoon, and 04:30 gives hour 4, night.
                hour in 5..11 -> "Good morning"
                hour in 12..16 -> "Good afternoon"
                hour in 17..20 -> "Good evening"
                else -> "Good night"
            }
        } else {
            // The Persian branch repeats the English ranges line for line, so changing a boundary
            // means changing it in both branches.
            when {
                hour in 5..11 -> "صبح بخیر"
                hour in 12..16 -> "ظهر بخیر"
                hour in 17..20 -> "عصر بخیر"
                else -> "شب بخیر"
            }
        }
    }

    /** Localized text strings for the active language */
    interface Strings {
        /**
         * Both FaStrings and EnStrings must override every property declared here. Adding one
         * without implementing it in both tables fails compilation.
         */
        val appName: String
        val navHome: String
        val navSearch: String
        val navLibrary: String
        val searchPlaceholder: String
        /**
         * Holds only a label with no number or placeholder, as do monthlyListeners, tracksCount,
         * favoriteTracksCount and playlistsCount. Any count shown next to it comes from the
         * caller.
         */
        val stationsOnline: String
        val retry: String
        val loadFailed: String
        val back: String
        val cancel: String
        val confirm: String
        val close: String
        val done: String
        val delete: String
        val save: String
        val language: String
        val english: String
        val persian: String

        // Categories
        val catAll: String
        val catPop: String
        val catRap: String
        val catChill: String
        val catElectronic: String
        val catTraditional: String
        val catRock: String
        val catWorkout: String
        val catTurkish: String
        val catPlaylists: String
        val catNostalgia: String
        /**
         * catArtists and artists, like catPlaylists and playlists, currently hold identical text
         * in both tables. They are separate keys, so one can be changed without affecting the
         * other.
         */
        val catArtists: String

        // Official Artist profiling
        val artists: String
        val popularArtists: String
        val popularArtistsSub: String
        val verifiedArtist: String
        val monthlyListeners: String
        val playTopTracks: String
        val popularTracks: String
        val latestRelease: String
        val albums: String
        val singlesAndEps: String
        val tracksCount: String
        val playFullAlbum: String
        val albumDetail: String
        val searchTopResult: String
        val searchArtistsHeader: String
        val viewArtistProfile: String
        val multiArtistTitle: String
        val multiArtistSubtitle: String
        val profileNotRegistered: String

        // Home screen headings
        val featuredStations: String
        val curatedPlaylists: String
        val recentlyPlayed: String
        val soundCloudSearchResults: String
        val noResultsInCategory: String
        val soundCloudEmpty: String

        // Player
        val nowPlaying: String
        val live: String
        val onDemand: String
        val lyrics: String
        val lyricsNotFound: String
        val studioQuality: String
        val download: String
        val downloading: String
        val downloaded: String
        val share: String
        val story: String
        val addToPlaylist: String
        val equalizer: String
        val sleepTimer: String
        val audioQuality: String
        val speed: String

        // Library & Playlists
        val myLibrary: String
        val likedSongs: String
        val playlists: String
        val downloads: String
        val createPlaylist: String
        val importSpotify: String
        val importSpotifyDesc: String
        val importButton: String
        val newPlaylistTitle: String
        val playlistNamePlaceholder: String
        val playlistEmpty: String
        val noLikedSongs: String
        val noDownloads: String

        // Account
        val account: String
        val login: String
        val signup: String
        val logout: String
        val username: String
        val password: String
        val displayName: String
        val forgotPassword: String
        val loginWithTelegram: String
        val enterTelegramOtp: String
        val openTelegram: String
        val verifyAndLogin: String
        val loggedInAs: String
        val favoriteTracksCount: String
        val playlistsCount: String

        // Shazam
        val shazam: String
        val shazamListening: String
        val shazamProcessing: String
        val shazamSuccess: String
        val shazamError: String
        val shazamPlay: String
        val shazamDownloadTg: String
        val shazamScanAnother: String
        val shazamTip: String
        val shazamPermissionTitle: String
        val shazamPermissionDesc: String
        val grantPermission: String

        // Equalizer
        val eqTitle: String
        val eqBassBoost: String
        val eqVirtualizer: String
        val eqPresetCustom: String
        val eqPresetFlat: String
        val eqPresetRock: String
        val eqPresetPop: String
        val eqPresetClassical: String
        val eqPresetBass: String
    }

    /**
     * Persian table. Being private, it is reachable only through strings. Overrides are matched to
     * the interface by name, so their order here, such as persian before english, has no effect.
     */
    private object FaStrings : Strings {
        override val appName = "شایانیفای رادیو"
        override val navHome = "خانه"
        override val navSearch = "جستجو"
        override val navLibrary = "کتابخانه"
        override val searchPlaceholder = "جستجوی خواننده، آهنگ یا آلبوم..."
        override val stationsOnline = "ایستگاه آنلاین"
        override val retry = "تلاش دوباره"
        override val loadFailed = "بارگذاری ناموفق بود"
        override val back = "بازگشت"
        override val cancel = "انصراف"
        override val confirm = "تایید"
        override val close = "بستن"
        override val done = "انجام شد"
        override val delete = "حذف"
        override val save = "ذخیره"
        override val language = "زبان برنامه"
        override val persian = "فارسی"
        /**
         * In this table the English language name keeps its Latin spelling, while the Persian name
         * appears in Persian script.
         */
        override val english = "English"

        override val catAll = "همه"
        override val catPop = "پاپ"
        override val catRap = "رپ و هیپ‌هاپ"
        override val catChill = "آرامش‌بخش"
        override val catElectronic = "الکترونیک"
        override val catTraditional = "سنتی / اصیل"
        override val catRock = "راک"
        override val catWorkout = "ورزشی و انرژی"
        override val catTurkish = "ترکی"
        override val catPlaylists = "پلی‌لیست‌ها"
        override val catNostalgia = "نوستالژی"
        override val catArtists = "خوانندگان"

        override val artists = "خوانندگان"
        override val popularArtists = "خوانندگان محبوب 🎙️"
        override val popularArtistsSub = "پروفایل رسمی و محبوب‌ترین قطعات"
        override val verifiedArtist = "خواننده تایید شده"
        override val monthlyListeners = "شنونده ماهانه"
        override val playTopTracks = "پخش برترین‌ها"
        override val popularTracks = "محبوب‌ترین آهنگ‌ها"
        override val latestRelease = "جدیدترین اثر"
        override val albums = "آلبوم‌ها"
        override val singlesAndEps = "تک‌آهنگ‌ها و قطعات جدید"
        override val tracksCount = "قطعه"
        override val playFullAlbum = "پخش کامل آلبوم"
        override val albumDetail = "مشخصات و قطعات آلبوم"
        override val searchTopResult = "بهترین نتیجه"
        override val searchArtistsHeader = "خوانندگان (پروفایل رسمی)"
        override val viewArtistProfile = "مشاهده پروفایل و برترین آهنگ‌ها"
        override val multiArtistTitle = "خوانندگان این قطعه"
        override val multiArtistSubtitle = "برای مشاهده آثار و پروفایل، روی هر خواننده ضربه بزنید"
        override val profileNotRegistered = "پروفایل در رادیو ثبت نشده است"

        override val featuredStations = "ایستگاه‌های ویژه و داغ 🔥"
        override val curatedPlaylists = "پلی‌لیست‌های برگزیده رادیو 🎧"
        override val recentlyPlayed = "آخرین پخش‌ها 🕒"
        override val soundCloudSearchResults = "نتایج جستجو در ساندکلاد"
        override val noResultsInCategory = "چیزی در این دسته پیدا نشد"
        override val soundCloudEmpty = "موردی یافت نشد"

        override val nowPlaying = "در حال پخش"
        override val live = "پخش زنده"
        override val onDemand = "موزیک انتخابی"
        override val lyrics = "متن ترانه"
        override val lyricsNotFound = "متن ترانه‌ای برای این آهنگ یافت نشد"
        override val studioQuality = "کیفیت استودیویی ۳۲۰"
        override val download = "دانلود"
        override val downloading = "در حال دانلود..."
        override val downloaded = "دانلود شده"
        override val share = "اشتراک‌گذاری"
        override val story = "استوری"
        override val addToPlaylist = "افزودن به پلی‌لیست"
        override val equalizer = "اکولایزر"
        override val sleepTimer = "تایمر خواب"
        override val audioQuality = "کیفیت صوتی"
        override val speed = "سرعت پخش"

        override val myLibrary = "کتابخانه من"
        override val likedSongs = "آهنگ‌های پسندیده"
        override val playlists = "پلی‌لیست‌ها"
        override val downloads = "دانلود شده‌ها"
        override val createPlaylist = "ساخت پلی‌لیست جدید"
        override val importSpotify = "ایمپورت از اسپاتیفای"
        override val importSpotifyDesc = "لینک پلی‌لیست یا آلبوم را وارد کنید"
        override val importButton = "دریافت و ذخیره"
        override val newPlaylistTitle = "عنوان پلی‌لیست"
        override val playlistNamePlaceholder = "مثلاً: آهنگ‌های شبانه"
        override val playlistEmpty = "هنوز آهنگی در این پلی‌لیست نیست"
        override val noLikedSongs = "هنوز آهنگی را نپسندیده‌اید"
        override val noDownloads = "هنوز آهنگی دانلود نشده است"

        override val account = "حساب کاربری"
        override val login = "ورود"
        override val signup = "ثبت‌نام"
        override val logout = "خروج از حساب"
        override val username = "نام کاربری"
        override val password = "رمز عبور"
        override val displayName = "نام نمایشی"
        override val forgotPassword = "فراموشی رمز عبور"
        override val loginWithTelegram = "ورود سریع با تلگرام"
        override val enterTelegramOtp = "کد ۶ رقمی تلگرام را وارد کن"
        override val openTelegram = "باز کردن تلگرام"
        override val verifyAndLogin = "تایید و ورود"
        override val loggedInAs = "وارد شده به عنوان"
        override val favoriteTracksCount = "پسندیده"
        override val playlistsCount = "پلی‌لیست"

        override val shazam = "شزم شایانیفای"
        override val shazamListening = "در حال شنیدن موزیک در حال پخش..."
        override val shazamProcessing = "در حال پردازش و شناسایی..."
        override val shazamSuccess = "آهنگ پیدا شد!"
        override val shazamError = "آهنگی شناسایی نشد"
        override val shazamPlay = "پخش در شایانیفای"
        override val shazamDownloadTg = "دانلود در تلگرام"
        override val shazamScanAnother = "آهنگ دیگر"
        override val shazamTip = "صدا را به بلندگوی گوشی نزدیک‌تر کنید"
        override val shazamPermissionTitle = "دسترسی میکروفون"
        override val shazamPermissionDesc = "برای شناسایی آهنگ نیاز به دسترسی میکروفون است"
        override val grantPermission = "اعطای دسترسی"

        override val eqTitle = "اکولایزر صوتی حرفه‌ای"
        override val eqBassBoost = "تقویت صدای بم (Bass Boost)"
        override val eqVirtualizer = "صدای فراگیر سه‌بعدی"
        override val eqPresetCustom = "دستی"
        override val eqPresetFlat = "صاف (Normal)"
        override val eqPresetRock = "راک (Rock)"
        override val eqPresetPop = "پاپ (Pop)"
        override val eqPresetClassical = "کلاسیک (Classical)"
        override val eqPresetBass = "بیس‌دار (Heavy Bass)"
    }

    /**
     * English table, returned whenever the current value equals "en". It must cover the same
     * members as FaStrings, since both implement Strings.
     */
    private object EnStrings : Strings {
        override val appName = "Dorsavik Radio"
        override val navHome = "Home"
        override val navSearch = "Search"
        override val navLibrary = "Library"
        override val searchPlaceholder = "Search artists, songs or albums..."
        override val stationsOnline = "stations online"
        override val retry = "Retry"
        override val loadFailed = "Loading failed"
        override val back = "Back"
        override val cancel = "Cancel"
        override val confirm = "Confirm"
        override val close = "Close"
        override val done = "Done"
        override val delete = "Delete"
        override val save = "Save"
        override val language = "Language"
        override val english = "English"
        /**
         * Unlike the Persian table, here both language names appear in English.
         */
        override val persian = "Persian"

        override val catAll = "All"
        override val catPop = "Pop"
        override val catRap = "Rap & Hip-Hop"
        override val catChill = "Chill & Relax"
        override val catElectronic = "Electronic"
        override val catTraditional = "Persian Classic"
        override val catRock = "Rock"
        override val catWorkout = "Workout & Energy"
        override val catTurkish = "Turkish"
        override val catPlaylists = "Playlists"
        override val catNostalgia = "Nostalgia"
        override val catArtists = "Artists"

        override val artists = "Artists"
        override val popularArtists = "Popular Artists 🎙️"
        override val popularArtistsSub = "Official profiles & popular tracks"
        override val verifiedArtist = "Verified Artist"
        override val monthlyListeners = "monthly listeners"
        override val playTopTracks = "Play Top Tracks"
        override val popularTracks = "Popular Tracks"
        override val latestRelease = "Latest Release"
        override val albums = "Albums"
        override val singlesAndEps = "Singles & EPs"
        override val tracksCount = "tracks"
        override val playFullAlbum = "Play Album"
        override val albumDetail = "Album Details & Tracks"
        override val searchTopResult = "Top Result"
        override val searchArtistsHeader = "Artists (Official Profiles)"
        override val viewArtistProfile = "View Profile & Top Tracks"
        override val multiArtistTitle = "Artists on this track"
        override val multiArtistSubtitle = "Tap an artist to view their profile"
        override val profileNotRegistered = "Profile not registered in radio"

        override val featuredStations = "Featured Stations 🔥"
        override val curatedPlaylists = "Curated Playlists 🎧"
        override val recentlyPlayed = "Recently Played 🕒"
        override val soundCloudSearchResults = "SoundCloud Search Results"
        override val noResultsInCategory = "No stations in this category"
        override val soundCloudEmpty = "No results found"

        override val nowPlaying = "Now Playing"
        override val live = "LIVE"
        override val onDemand = "On Demand"
        override val lyrics = "Lyrics"
        override val lyricsNotFound = "No lyrics found for this song"
        override val studioQuality = "320kbps Studio Quality"
        override val download = "Download"
        override val downloading = "Downloading..."
        override val downloaded = "Downloaded"
        override val share = "Share"
        override val story = "Story"
        override val addToPlaylist = "Add to Playlist"
        override val equalizer = "Equalizer"
        override val sleepTimer = "Sleep Timer"
        override val audioQuality = "Audio Quality"
        override val speed = "Playback Speed"

        override val myLibrary = "My Library"
        override val likedSongs = "Liked Songs"
        override val playlists = "Playlists"
        override val downloads = "Downloaded Music"
        override val createPlaylist = "Create New Playlist"
        override val importSpotify = "Import from Spotify"
        override val importSpotifyDesc = "Paste a playlist or album link"
        override val importButton = "Import & Save"
        override val newPlaylistTitle = "Playlist Name"
        override val playlistNamePlaceholder = "e.g. Night Vibes"
        override val playlistEmpty = "No songs in this playlist yet"
        override val noLikedSongs = "You haven't liked any songs yet"
        override val noDownloads = "No downloaded tracks yet"

        override val account = "Account"
        override val login = "Log In"
        override val signup = "Sign Up"
        override val logout = "Log Out"
        override val username = "Username"
        override val password = "Password"
        override val displayName = "Display Name"
        override val forgotPassword = "Forgot Password"
        override val loginWithTelegram = "Quick Login with Telegram"
        override val enterTelegramOtp = "Enter 6-digit Telegram Code"
        override val openTelegram = "Open Telegram"
        override val verifyAndLogin = "Verify & Log In"
        override val loggedInAs = "Logged in as"
        override val favoriteTracksCount = "Liked"
        override val playlistsCount = "Playlists"

        override val shazam = "Shazam"
        override val shazamListening = "Listening to music around you..."
        override val shazamProcessing = "Identifying song..."
        override val shazamSuccess = "Song Found!"
        override val shazamError = "No song identified"
        override val shazamPlay = "Play in Dorsavik"
        override val shazamDownloadTg = "Download on Telegram"
        override val shazamScanAnother = "Scan Another"
        override val shazamTip = "Hold phone closer to speaker"
        override val shazamPermissionTitle = "Microphone Permission"
        override val shazamPermissionDesc = "Microphone access is required to identify songs"
        override val grantPermission = "Grant Permission"

        override val eqTitle = "Audio Equalizer"
        override val eqBassBoost = "Bass Boost"
        override val eqVirtualizer = "3D Surround Virtualizer"
        override val eqPresetCustom = "Custom"
        override val eqPresetFlat = "Flat"
        override val eqPresetRock = "Rock"
        override val eqPresetPop = "Pop"
        override val eqPresetClassical = "Classical"
        override val eqPresetBass = "Heavy Bass"
    }

    /**
     * Chooses the table on each access. A caller that keeps the returned object in a long-lived
     * variable keeps the old language after a switch, so callers re-read strings or observe
     * currentLang.
     */
    val strings: Strings get() = if (isEnglish) EnStrings else FaStrings
}
