package com.oplus.pay.aab.api.model

/**
 * AAB 更新类型
 */
enum class AabUpdateType(val type: Int) {
    /** 灵活更新 */
    FLEXIBLE(0),

    /** 即时更新 */
    IMMEDIATE(1),

    /** 不支持更新 */
    NOT_SUPPORT(2)
}
