package com.oplus.pay.config.model

/**
 * class description：动态脚本类型
 */
enum class DynamicType(val value: Int) {
    /** 默认未设置 ,使用查询或缓存的结果 */
    DEFAULT_TYPE(0),
    /** 只使用动态 */
    DYNAMIC_ONLY(1),
    /** 只使用本地代码 */
    NATIVE_ONLY(2)
}
