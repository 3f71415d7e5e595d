/*
 * Resolves a host name to a flat list of DnsInfo entries by wrapping the host in a
 * SafeCenterRepository2 and asking HeyCenter for its records. Each record is expanded into one
 * entry per address it carries, and an empty list stands for no result.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.common.util.IpUtil
import com.heytap.httpdns.dnsList.SafeCenterRepository2
import com.heytap.nearx.taphttp.core.HeyCenter

class DnsImpl(private val heyCenter: HeyCenter) : DnsResolver {
    private val logger by lazy { heyCenter.logger }

    override fun resolve(host: String): List<DnsInfo> {
        val safeCenterRepository = SafeCenterRepository2(host)
        return safeCenterRepository.lookup()
    }

    private fun SafeCenterRepository2.lookup(): List<DnsInfo> {
        val lookupFunc = { hostName: String, ipType: Int ->
            heyCenter.lookup(hostName, ipType) {
                logger.d("DnsNearX", "fall back to local dns")
                listOf()
            }
        }
        val infos = lookupFunc(host, ipType)
        // Null and empty lookups both end here with an empty list.
        if (infos.isNullOrEmpty()) {
            logger.d("DnsNearX", "http dns lookup is empty")
            return listOf()
        }

        logger.d("DnsNearX", "http dns lookup size: ${infos.size}")

        val result = arrayListOf<DnsInfo>()
        // The record's ttl is kept only when its ip is a literal address; otherwise every entry
        // from that record gets 0.
        infos.forEach { info ->
            val ttl = if (IpUtil.isIpAddress(info.ip)) info.ttl else 0L

            info.inetAddressList?.forEach { inetAddress ->
                inetAddress.hostAddress?.let { result.add(DnsInfo(it, ttl, info.weight, info.port)) }
            }
        }
        return result
    }

    companion object
}
