/*
 * Implements HttpClient on HttpURLConnection. openConnection turns a NetRequest into a configured
 * connection that is not yet connected. execute uses it, reads the whole body and disconnects.
 * readToFile takes a connection the caller opened and copies its body into a RandomAccessFile at
 * the file's current position. Both build their NetResponse through response, which flattens the
 * header fields.
 */
package com.oplus.nearx.net

import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

/**
 * The cloud-config client's HTTP client over HttpURLConnection: whole answers with execute, and
 * answers streamed into a file from the file's current position with readToFile.
 */
object DefaultHttpClient : HttpClient {

    fun openConnection(request: NetRequest): HttpURLConnection {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        // The two timeouts below apply only when stored as an Int that is not negative, so -1
        // keeps the connection's own default; the write timeout is never read.
        connection.requestMethod = request.method
        (request.configs[NetRequest.KEY_CONNECT_TIMEOUT] as? Int)?.takeIf { it >= 0 }?.let { connection.connectTimeout = it }
        (request.configs[NetRequest.KEY_READ_TIMEOUT] as? Int)?.takeIf { it >= 0 }?.let { connection.readTimeout = it }
        request.header.forEach { (k, v) -> connection.setRequestProperty(k, v) }
        return connection
    }

    override fun execute(request: NetRequest): NetResponse {
        val connection = openConnection(request)
        try {
            val code = connection.responseCode
            // A status of 400 or above is read from errorStream, which may be null; in that case
            // the body becomes empty instead of an exception.
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val body = stream?.use { it.readBytes() } ?: ByteArray(0)
            return response(connection, code, body)
        } finally {
            // Runs even when reading throws, so the connection is released in every case.
            connection.disconnect()
        }
    }

    /**
     * Writes the answer's body into [file] and answers with the status; [dirConfig] and
     * [progressKey] name where the caller keeps its progress.
     */
    fun readToFile(connection: HttpURLConnection?, dirConfig: Any?, file: RandomAccessFile, progressKey: String?): NetResponse {
        requireNotNull(connection) { "no connection" }
        try {
            val code = connection.responseCode
            // getInputStream throws for statuses of 400 and above, so such an answer ends in an
            // exception rather than a response; the finally block still closes the file.
            connection.inputStream.use { input ->
                val buffer = ByteArray(8192)
                var n = input.read(buffer)
                while (n != -1) {
                    file.write(buffer, 0, n)
                    n = input.read(buffer)
                }
            }
            // The body is already in the file, so the response carries an empty body of length 0.
            return response(connection, code, ByteArray(0))
        } finally {
            // Closes the caller's file, so the caller must not write to it after this call.
            file.close()
            connection.disconnect()
        }
    }

    private fun response(connection: HttpURLConnection, code: Int, body: ByteArray): NetResponse {
        val headers = HashMap<String, String>()
        // The status line's null key is skipped, and repeated values are joined, e.g. two
        // Set-Cookie values "a=1" and "b=2" become "a=1,b=2".
        connection.headerFields.forEach { (k, v) -> if (k != null && v.isNotEmpty()) headers[k] = v.joinToString(",") }
        return NetResponse(code, connection.responseMessage ?: "", headers, { body }, { body.size.toLong() }, emptyMap())
    }
}
