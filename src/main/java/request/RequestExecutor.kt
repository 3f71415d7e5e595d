/*
 * Contract for wrapping a network request, where proceed turns a request into its response.
 */
package request

import com.oplus.nearx.net.NetRequest
import com.oplus.nearx.net.NetResponse

/**
 * Request executor.
 */
interface RequestExecutor {
    fun execute(
        request: NetRequest,
        contentType: String,
        proceed: (NetRequest) -> NetResponse,
    ): NetResponse
}
