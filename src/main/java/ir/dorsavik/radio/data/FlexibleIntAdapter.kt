/*
 * A Moshi adapter for `@FlexibleInt` fields. It accepts a JSON number, a numeric string or null,
 * turns any other value into null, and writes back a number or null.
 */
package ir.dorsavik.radio.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

object FlexibleIntAdapter {
    @FromJson
    @FlexibleInt
    fun fromJson(reader: JsonReader): Int? = when (reader.peek()) {
        // Moshi's `nextInt` throws for numbers that aren't exact ints, such as 3.5.
        JsonReader.Token.NUMBER -> reader.nextInt()
        // A string such as "3.9" is truncated to 3; text that doesn't parse gives null.
        JsonReader.Token.STRING -> reader.nextString().trim().toDoubleOrNull()?.toInt()
        JsonReader.Token.NULL -> { reader.nextNull<Int>(); null }
        else -> { reader.skipValue(); null }
    }

    @ToJson
    fun toJson(writer: JsonWriter, @FlexibleInt value: Int?) {
        if (value == null) writer.nullValue() else writer.value(value)
    }
}
