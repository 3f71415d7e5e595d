package com.heytap.nearx.track

/** The device's open identifier that events are reported under, when the app has one. */
data class OpenId(val id: String?)
