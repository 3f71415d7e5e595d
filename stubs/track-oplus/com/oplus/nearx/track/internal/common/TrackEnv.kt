// Stand-in for the tracking SDK's environment (com.oplus.nearx.track.internal.common, not served).
package com.oplus.nearx.track.internal.common

enum class TrackEnv {
    RELEASE,
    TEST
}
