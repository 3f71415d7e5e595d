// Stand-in for the cloud-config SDK's retry policy (com.oplus.nearx.cloudconfig.api, not served): how
// often and how far apart a failed config fetch is tried again; the default is the SDK's own.
package com.oplus.nearx.cloudconfig.api

open class RetryPolicy(val maxRetries: Int, val intervalMillis: Long) {
    companion object {
        private val DEFAULT = RetryPolicy(3, 30_000L)

        @JvmStatic
        fun default(): RetryPolicy = DEFAULT
    }
}
