/*
 * Adapts an okhttp Response to CoinItem, and each override reads from the wrapped response.
 */
package app.net.okhttp

import http.CoinItem
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import okhttp3.Response

class OkHttpResponse(private val response: Response) : CoinItem {

    override fun charsetName(): String {
        val contentType = response.c()?.contentType()
        // Falls back to UTF-8 when c() is null, has no content type, or the type names no charset.
        return if (contentType != null && contentType.charset() != null) contentType.charset()!!
            .name() else StandardCharsets.UTF_8.name()
    }

    override fun statusCode(): Int {
        return response.o()
    }

    override fun message(): String {
        return response.Q()
    }

    override fun close() {
        // When c() is null, close returns early without closing the response.
        if (response.c() == null) {
            return
        }
        response.close()
    }

    @Throws(IOException::class)
    override fun byteStream(): InputStream {
        // A null c() becomes an IOException instead of a null stream.
        return (response.c() ?: throw IOException("http response failed!")).byteStream()
    }
}
