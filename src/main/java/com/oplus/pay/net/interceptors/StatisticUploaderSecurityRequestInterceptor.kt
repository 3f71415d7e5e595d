package com.oplus.pay.net.interceptors

/**
 * The security interceptor of clients that talk to servers other than the pay server
 * (NetClientFactory.createClient with isPrivateServer false): same protocol.
 */
class StatisticUploaderSecurityRequestInterceptor(publicBizKey: String) : SecurityRequestInterceptor(publicBizKey)
