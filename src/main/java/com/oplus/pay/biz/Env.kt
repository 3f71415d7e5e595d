/*
 * Carries no string code; callers use the constant itself or its name.
 */
package com.oplus.pay.biz

/**
 * 测试还是正式
 */
enum class Env {
    RELEASE,TEST
}
