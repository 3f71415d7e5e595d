// Stand-in for the tracking SDK's upload kinds (com.oplus.nearx.track.internal.common, not served):
// events uploaded on a timer, at once, or by hash batch.
package com.oplus.nearx.track.internal.common

enum class UploadType(val value: Int) {
    TIMING(0),
    REALTIME(1),
    HASH(2)
}
