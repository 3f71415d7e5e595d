/*
 * Function that returns the given map's value for a header name, or null if absent.
 */
package com.heytap.httpdns.webkit.extension.api

internal class HeaderInterceptorImplHandleResponseHeaderLambda1(
    private val url: String?,
    private val rspHeader: Map<String?, String?>
) : (String) -> String? {
    override fun invoke(headerName: String) = rspHeader[headerName]
}
