/*
 * Holds one genre entry with snake_case title keys mapped for Moshi; only id is required.
 */
package ir.dorsavik.radio.data.models

import com.squareup.moshi.Json

data class GenreItem(
    val id: String,
    @Json(name = "title_fa") val titleFa: String? = null,
    @Json(name = "title_en") val titleEn: String? = null,
    val colors: List<String>? = null,
    val query: String? = null,
)
