package com.braratra.lanvidex.entity

/** A local file that answers a web request: where it is, its type, digest and response headers. */
class ResourceCache {
    var pkgId: Int? = null
    var path: String? = null
    var type: String? = null
    var md5: String? = null
    var headers: Map<String, String>? = null
}
