package com.heytap.nearx.track

/** Fixed facts of the tracking SDK build. */
object TrackConfig {
    /** Version of the SDK's config manifest, sent with config requests. */
    @JvmField
    val manifestVersion: Int = 1
}
