package request

import com.heytap.nearx.net.NetRequest
import com.heytap.nearx.net.NetResponse

/**
 * Request executor.
 */
interface RequestExecutor {
    /**
     * The request passed to proceed may differ from the incoming one.
     */
    fun execute(
        request: NetRequest,
        contentType: String,
        proceed: (NetRequest) -> NetResponse,
    ): NetResponse
}
