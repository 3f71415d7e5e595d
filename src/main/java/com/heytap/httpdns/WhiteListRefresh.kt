package com.heytap.httpdns

// Requests the white list when forced, otherwise only once the pulled one has expired.
private class WhiteListRefresh(private val core: HttpDnsCore, private val force: Boolean) : () -> Boolean {
    /**
     * Forcing skips the expiry check; false means no request was made.
     */
    override fun invoke(): Boolean = when {
        force -> core.domainWhiteLogic.requestWhiteList()
        core.domainWhiteLogic.isPullExpired() -> core.domainWhiteLogic.requestWhiteList()
        else -> false
    }
}
