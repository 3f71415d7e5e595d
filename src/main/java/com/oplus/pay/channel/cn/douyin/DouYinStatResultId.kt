package com.oplus.pay.channel.cn.douyin

/** Douyin's open-channel failure reasons, beside [com.oplus.pay.channel.StatResultId]. */
enum class DouYinStatResultId(val value: String) {
    FAIL_SOFT_REFERENCE("FAIL_SOFT_REFERENCE"),
    FAIL_UNKOWN("FAIL_UNKOWN")
}
