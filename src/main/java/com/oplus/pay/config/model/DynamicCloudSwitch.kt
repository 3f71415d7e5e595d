package com.oplus.pay.config.model

/**
 * 需要该枚举类和服务端枚举值 key = DYNAMIC_CHECK_SCRIPT_UPDATE_ON  value=0  # 动态化开关打开
 * key = DYNAMIC_CHECK_SCRIPT_UPDATE_OFF value=1  # 动态化开关关闭
 */
enum class DynamicCloudSwitch(val value: Int) {
    /**
     * The server sends these numbers, so each value must match its code: 0 is on and 1 is off.
     */
    DYNAMIC_CHECK_SCRIPT_UPDATE_ON(0),
    DYNAMIC_CHECK_SCRIPT_UPDATE_OFF(1)
}
