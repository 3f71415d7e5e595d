package com.oplus.pay.net.kms

/**
 * Desc: 网络请求加密, kms对应场景
 */
enum class NewEncryptScene(val value: String) {
    // SDK加密sdk初始化出错
    SDK_INIT_FAIL("1"),

    // 请求加密时出错
    ENCRYPT_FAIL("2"),

    // 响应解密时出错
    DECRYPT_FAIL("3"),

    // 新加密场景未定义出错
    NEW_RESPONSE_FAIL("4")
}
