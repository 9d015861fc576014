/*
 * Unit tests, run without Robolectric, for two helpers of ApiClient: turning a failure into a
 * message for the user, and resolving asset paths against baseUrl.
 */
package ir.dorsavik.radio.data

import java.io.IOException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ApiClientTest {
    /**
     * Builds the Retrofit HttpException that a failed call would throw, with the given status and
     * raw body.
     */
    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody()))

    @Test
    fun errorMessagePrefersTheServersMessageThenTheCodeTable() {
        assertEquals("Wrong code", ApiClient.errorMessage(httpError(400, """{"message":"Wrong code"}""")))
        assertEquals("نام کاربری یا رمز عبور اشتباه است", ApiClient.errorMessage(httpError(401, "")))
        assertEquals("یافت نشد", ApiClient.errorMessage(httpError(404, "<html>")))
        // A blank server message is ignored. A code not in the table falls back to a generic text
        // carrying the number, 418 here.
        assertEquals("خطای سرور (418)", ApiClient.errorMessage(httpError(418, """{"message":" "}""")))
        assertEquals("timeout", ApiClient.errorMessage(IOException("timeout")))
        assertEquals("خطای نامشخص", ApiClient.errorMessage(IllegalStateException()))
    }

    @Test
    fun relativeAssetPathsAreMadeAbsolute() {
        val expected = ApiClient.baseUrl.trimEnd('/') + "/artists/x.jpg"
        assertEquals(expected, ApiClient.absolute("/artists/x.jpg"))
        // Surrounding spaces are trimmed and a missing leading slash is added.
        assertEquals(expected, ApiClient.absolute(" artists/x.jpg "))
        assertEquals("http://cdn/x.jpg", ApiClient.absolute("http://cdn/x.jpg"))
        // Blank input gives null, not the base URL.
        assertEquals(null, ApiClient.absolute(" "))
    }
}
