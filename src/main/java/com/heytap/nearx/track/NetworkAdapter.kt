/*
 * Maps each TrackRequest to a TrackResponse through a pluggable intercept call.
 */
package com.heytap.nearx.track

interface NetworkAdapter {
    fun intercept(request: TrackRequest): TrackResponse
}
