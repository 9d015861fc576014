/*
 * Parses JSON through the app's shared Moshi instance to pin down lenient decoding: track ids of
 * any scalar type become text, and a qualified Int adapter reads both numbers and numeric strings.
 */
package ir.dorsavik.radio.data

import ir.dorsavik.radio.data.models.PlaylistTrack
import org.junit.Assert.assertEquals
import org.junit.Test

class FlexibleAdaptersTest {
    private val tracks = ApiClient.moshi.adapter(PlaylistTrack::class.java)
    /**
     * The FlexibleInt qualifier selects the lenient adapter, and the boxed Int type lets it return
     * null.
     */
    private val ints = ApiClient.moshi.adapter<Int?>(Int::class.javaObjectType, FlexibleInt::class.java)

    @Test
    fun idsArriveAsTextWhateverTheServerSends() {
        assertEquals("42", tracks.fromJson("""{"id":42}""")!!.id)
        assertEquals(42, tracks.fromJson("""{"id":" 42 "}""")!!.dbId)
        assertEquals("true", tracks.fromJson("""{"id":true}""")!!.id)
        // An object id yields null instead of an error, and later fields such as title still
        // parse.
        val odd = tracks.fromJson("""{"id":{"x":[1]},"title":"kept"}""")!!
        assertEquals(null, odd.id)
        assertEquals("kept", odd.title)
    }

    @Test
    fun flexibleIntsTakeNumbersAndNumericText() {
        assertEquals(12, ints.fromJson("12"))
        // Text "12.7" gives 12, and text that is not a number gives null rather than throwing.
        assertEquals(12, ints.fromJson("\"12.7\""))
        assertEquals(null, ints.fromJson("\"twelve\""))
        assertEquals(null, ints.fromJson("null"))
    }
}
