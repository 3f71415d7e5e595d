package com.heytap.retry

/**
 * Retry settings of the network library, replaced by each cloud-config update.
 */
class RetryLogic {
    @Volatile
    var config: List<Any> = emptyList()
        private set

    fun handleCloudConfig(list: List<Any>) {
        config = list.toList()
    }
}
