/*
 * Two upload modes, each carrying its own name as its string value.
 */
package com.oplus.pay.monitor.api.model

enum class UploadStrategy(val value: String) {

    ONLINE("ONLINE"),

    OFFLINE("OFFLINE")
}
