/*
 * A Moshi adapter for `@FlexibleString` fields. It reads strings, numbers and booleans as text and
 * writes them back as JSON strings.
 */
package ir.dorsavik.radio.data

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

object FlexibleStringAdapter {
    @FromJson
    @FlexibleString
    fun fromJson(reader: JsonReader): String? = when (reader.peek()) {
        JsonReader.Token.STRING -> reader.nextString().trim()
        // `nextString` returns a number's literal text, so 12.0 stays "12.0" rather than "12".
        JsonReader.Token.NUMBER -> reader.nextString().trim()
        // This yields "true" or "false".
        JsonReader.Token.BOOLEAN -> reader.nextBoolean().toString()
        // Arrays and objects are skipped whole, which keeps the reader aligned for the next field.
        JsonReader.Token.NULL -> { reader.nextNull<String>(); null }
        else -> { reader.skipValue(); null }
    }

    @ToJson
    fun toJson(writer: JsonWriter, @FlexibleString value: String?) {
        if (value == null) writer.nullValue() else writer.value(value)
    }
}
