/*
 * Names two cloud environments: RELEASE for production and TEST for testing.
 */
package com.oplus.pay.config.provider

enum class CloudEnv {
    /**
     * 正式环境
     */
    RELEASE,
    /**
     * 测试环境
     */
    TEST
}
