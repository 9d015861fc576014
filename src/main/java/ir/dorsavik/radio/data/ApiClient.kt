/*
 * Sets up one shared HTTP stack for the radio backend: a Moshi instance with the two flexible
 * adapters, an OkHttp client whose interceptor adds the current token to each request, and a
 * Retrofit RadioApi built on both. The interceptor reads the token when each request is sent, so
 * assigning it takes effect on the next call without rebuilding anything. `absolute` resolves
 * asset paths against the same `baseUrl`. `errorMessage` turns failures into text and prefers a
 * message taken from the backend's error body.
 */
package ir.dorsavik.radio.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ir.dorsavik.radio.data.models.SimpleMessage
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Singleton wiring for the radio backend.
 *
 * Auth header: `Authorization: Bearer <token>`
 */
object ApiClient {
    const val BASE_URL = "https://api.example/"

    /** The backend's address: the system property radio.baseUrl when set, else [BASE_URL]. */
    val baseUrl: String = System.getProperty("radio.baseUrl") ?: BASE_URL

    /**
     * This is volatile so that a token set on one thread is seen by the interceptor running on
     * OkHttp's threads.
     */
    @Volatile
    var token: String? = null

    /**
     * The qualifier adapters are registered before the reflection factory, so fields annotated
     * with `FlexibleString` or `FlexibleInt` resolve to them.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(FlexibleStringAdapter)
        .add(FlexibleIntAdapter)
        .add(KotlinJsonAdapterFactory())
        .build()

    private val authInterceptor = Interceptor { chain ->
        val req = chain.request()
        // The token is copied once, so the blank check and the header use the same value even if
        // another thread changes the token meanwhile.
        val t = token
        // A null or blank token sends the request unchanged; otherwise `header()` replaces any
        // Authorization header already present.
        val newReq = if (!t.isNullOrBlank()) {
            req.newBuilder()
                .header("Authorization", "Bearer $t")
                .build()
        } else req
        chain.proceed(newReq)
    }

    private val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .addInterceptor(authInterceptor)
        .build()

    /**
     * Retrofit rejects a base URL whose path does not end in '/', so an override value without one
     * fails when this object initializes.
     */
    val api: RadioApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(http)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(RadioApi::class.java)

    /**
     * Turns relative asset paths (e.g. "/artists/x.jpg" or "artists/x.jpg")
     * into absolute URLs against [baseUrl]; absolute URLs pass through.
     */
    fun absolute(path: String?): String? {
        val raw = path?.trim()
        if (raw.isNullOrEmpty()) return null
        if (raw.startsWith("http://") || raw.startsWith("https://")) return raw
        val base = baseUrl.trimEnd('/')
        return if (raw.startsWith("/")) "$base$raw" else "$base/$raw"
    }

    /** Maps a Throwable → user-facing Persian message. */
    fun errorMessage(t: Throwable): String = when (t) {
        is HttpException -> {
            val code = t.code()
            // Try to read backend-provided message body
            val body = runCatching { t.response()?.errorBody()?.string() }.getOrNull()
            val hinted = body?.takeIf { it.isNotBlank() }?.let {
                // A body that isn't valid JSON, or one without a message, yields null, so the
                // status-code table below is used instead.
                runCatching { moshi.adapter(SimpleMessage::class.java).fromJson(it) }
                    .getOrNull()?.message
            }
            if (!hinted.isNullOrBlank()) {
                hinted
            } else when (code) {
                400 -> "اطلاعات ارسالی نامعتبر است"
                401 -> "نام کاربری یا رمز عبور اشتباه است"
                403 -> "دسترسی غیرمجاز"
                404 -> "یافت نشد"
                500 -> "خطای داخلی سرور (۵۰۰)"
                502 -> "سرور موقتاً در دسترس نیست یا در حال راه\u200cاندازی است (خطای ۵۰۲)"
                503 -> "سرویس موقتاً در حال تعمیر است (خطای ۵۰۳)"
                else -> "خطای سرور ($code)"
            }
        }
        else -> t.message ?: "خطای نامشخص"
    }
}
