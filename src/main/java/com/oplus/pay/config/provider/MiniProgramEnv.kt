/*
 * Mini-program environments, each with a string value: GREY is "pre" and TEST1 is "test".
 */
package com.oplus.pay.config.provider

enum class MiniProgramEnv(val value: String) {
    TEST3("test3"),
    TEST1("test"),
    GREY("pre"),
    RELEASE("prod")
}
