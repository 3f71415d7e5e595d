/*
 * Holds a HeyCenter and takes its logger from it lazily, on first access.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.nearx.taphttp.core.HeyCenter

class ResponseHandlerImpl(private val heyCenter: HeyCenter) {
    private val logger by lazy { heyCenter.logger }

    companion object
}
