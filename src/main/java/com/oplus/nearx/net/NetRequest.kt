/*
 * Describes a request, built only through Builder. The url defaults to empty and the method to
 * GET. timeout stores three Int values in configs under the companion keys; DefaultHttpClient
 * reads the connect and read keys back.
 */
package com.oplus.nearx.net

/**
 * One HTTP request of the cloud-config client: its address, headers and timeouts (in ms, -1 for
 * the default).
 */
class NetRequest private constructor(
    val url: String,
    val method: String,
    val header: MutableMap<String, String>,
    val configs: MutableMap<String, Any>
) {
    class Builder {
        private var url = ""
        private var method = "GET"
        private val header = HashMap<String, String>()
        private val configs = HashMap<String, Any>()

        fun url(url: String) = apply { this.url = url }

        fun method(method: String) = apply { this.method = method }

        fun timeout(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) = apply {
            configs[KEY_CONNECT_TIMEOUT] = connectTimeout
            configs[KEY_READ_TIMEOUT] = readTimeout
            configs[KEY_WRITE_TIMEOUT] = writeTimeout
        }

        /**
         * Passes the builder's own maps rather than copies, so later builder calls also change
         * requests already built.
         */
        fun build() = NetRequest(url, method, header, configs)
    }

    companion object {
        const val KEY_CONNECT_TIMEOUT = "connect_timeout"
        const val KEY_READ_TIMEOUT = "read_timeout"
        const val KEY_WRITE_TIMEOUT = "write_timeout"
    }
}
