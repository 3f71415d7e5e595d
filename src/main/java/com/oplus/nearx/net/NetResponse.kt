/*
 * Wraps one HTTP result. Status, message and headers are stored values, while the body is produced
 * by calling the supplied function each time readBody is called.
 */
package com.oplus.nearx.net

class NetResponse(

        private val statusCode: Int,
        private val message: String,
        private val header: Map<String, String>,
        private val bodyFunction: () -> ByteArray,
        private val contentLengthFunction: () -> Long,
        private val configs: Map<String, Any>) {

    fun readBody(): ByteArray {
        return bodyFunction()
    }

    fun getHeader(): Map<String, String> {
        return header
    }

    fun getStatusCode(): Int {
        return statusCode
    }

    fun getMessage(): String {
        return message
    }

    /**
     * Only exactly 200 counts as success, so 204 returns false.
     */
    fun isSuccess(): Boolean {
        return statusCode == 200
    }

}
