/*
 * Names the one service this parser accepts: WhiteListFetcher maps to "BUSINESS_<id>_WHITE" with
 * -1 (id 42 gives "BUSINESS_42_WHITE"), and any other class throws UnknownServiceException.
 */
package com.heytap.nearx.track.internal.cloudctrl

import k9.e_2
import cloud.pritatec.WhiteListFetcher
import java.net.UnknownServiceException

internal class BusinessNameParser(private val businessId: Long) : e_2 {

    override fun a(service: Class<*>): Pair<String, Int> {
        // 只处理单个服务
        return when (service) {
            WhiteListFetcher::class.java -> Pair(String.format("BUSINESS_%s_WHITE", businessId), -1)
            else -> throw UnknownServiceException("Unknown service ${service.simpleName}")
        }
    }
}
