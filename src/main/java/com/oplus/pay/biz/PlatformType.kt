/*
 * Host platform names; BizHelper treats any host besides ATLAS as platform SDK.
 */
package com.oplus.pay.biz

enum class PlatformType(val value: String) {
    ATLAS("ATLAS"),
    MSP("MSP")
}
