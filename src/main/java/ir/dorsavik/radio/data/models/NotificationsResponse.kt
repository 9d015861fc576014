/*
 * Holds a notifications reply with a code, a message, an optional item list, and the `server_time`
 * key read as a Double.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class NotificationsResponse(
    val code: Int? = null,
    val message: String? = null,
    val data: List<NotificationItem>? = null,
    @Json(name = "server_time") val serverTime: Double? = null,
)
