// Stand-in for the cloud-config SDK's environment (com.heytap.nearx.cloudconfig, not served).
package com.heytap.nearx.cloudconfig

enum class Env {
    RELEASE,
    TEST
}
