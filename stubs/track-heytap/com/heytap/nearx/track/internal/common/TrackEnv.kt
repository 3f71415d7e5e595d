// Stand-in for the tracking SDK's environment (com.heytap.nearx.track.internal.common, not served).
package com.heytap.nearx.track.internal.common

enum class TrackEnv {
    RELEASE,
    TEST
}
