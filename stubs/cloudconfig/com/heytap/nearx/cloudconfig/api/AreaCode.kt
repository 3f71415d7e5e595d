// Stand-in for the cloud-config SDK's server areas (com.heytap.nearx.cloudconfig.api, not served).
package com.heytap.nearx.cloudconfig.api

enum class AreaCode {
    CN,
    SEA,
    SA,
    EU
}
