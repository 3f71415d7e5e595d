package com.oplus.nearx.net

/**
 * Sends the cloud-config client's requests.
 */
interface HttpClient {
    fun execute(request: NetRequest): NetResponse
}
