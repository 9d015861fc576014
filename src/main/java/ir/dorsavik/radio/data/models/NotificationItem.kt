/*
 * Holds one notification; id, title and body are required, and created_at defaults to 0.0.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class NotificationItem(
    val id: String,
    val title: String,
    val body: String,
    val icon: String? = null,
    val url: String? = null,
    @Json(name = "created_at") val createdAt: Double = 0.0,
)
