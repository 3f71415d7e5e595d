/*
 * Holds the process-wide builder, client and Retrofit that NetClientFactory fills lazily.
 */
package net2

import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal class NetClientHolder {
    companion object {
        var builder: OkHttpClient.Builder? = null

        var client: OkHttpClient? = null

        var retrofit: Retrofit? = null
    }
}
