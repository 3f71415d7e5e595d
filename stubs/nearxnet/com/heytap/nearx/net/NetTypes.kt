// Stand-in for the request and answer types of the nearx net library (com.heytap.nearx.net, not
// served): the same as those of its newer generation, com.oplus.nearx.net.
package com.heytap.nearx.net

typealias NetRequest = com.oplus.nearx.net.NetRequest

typealias NetResponse = com.oplus.nearx.net.NetResponse
