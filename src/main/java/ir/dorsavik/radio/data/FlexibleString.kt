package ir.dorsavik.radio.data

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Marks a field that the backend may send as a String, Number, or Bool.
 * Anything primitive is coerced to a String at parse time.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class FlexibleString
