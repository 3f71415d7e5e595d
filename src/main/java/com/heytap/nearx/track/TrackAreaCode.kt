package com.heytap.nearx.track

/** The server area an app reports to. */
enum class TrackAreaCode {
    CN,
    SEA,
    SA,
    EU
}
