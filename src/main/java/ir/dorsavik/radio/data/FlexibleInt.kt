package ir.dorsavik.radio.data

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/** Marks a field that may be sent as a Number or a String by the backend. */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class FlexibleInt
