/*
 * Carries signup fields; displayName is read and written under the key display_name.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class SignupRequest(
    val username: String,
    val password: String,
    @Json(name = "display_name") val displayName: String?,
)
