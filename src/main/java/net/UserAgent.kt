/*
 * Registers an anonymous UserAgentProvider subclass with the HeyCenter as that service type.
 */
package net

import com.heytap.nearx.taphttp.core.HeyCenter

fun HeyCenter.setDefaultUserAgent(userAgent: String) {
    this.registerService(
        UserAgentProvider::class.java,
        object : UserAgentProvider() {

        }
    )
}
