/*
 * Passes a received list straight to the given RetryLogic's handleCloudConfig.
 */
package com.heytap.retry

class RetryLogicCloudConfigCallback(private val retryLogic: RetryLogic) : (List<Any>) -> Unit {
    override fun invoke(list: List<Any>) {
        retryLogic.handleCloudConfig(list)
    }
}
