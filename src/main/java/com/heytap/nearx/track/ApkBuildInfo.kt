/*
 * Declares the app identity, credentials and area the tracker is built with.
 */
package com.heytap.nearx.track

/**
 * Apk build information.
 */
interface ApkBuildInfo {
    val appId: String
    val packageName: String
    val appKey: String?
    val appSecret: String?
    val areaCode: TrackAreaCode
    val openId: OpenId?
}
