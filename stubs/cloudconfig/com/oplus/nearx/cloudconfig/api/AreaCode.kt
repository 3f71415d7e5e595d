// Stand-in for the cloud-config SDK's server areas (com.oplus.nearx.cloudconfig.api, not served).
// No config server is reached: every area's host is this machine.
package com.oplus.nearx.cloudconfig.api

enum class AreaCode {
    CN,
    SEA,
    SA,
    EU;

    fun host(): String = "localhost"
}
