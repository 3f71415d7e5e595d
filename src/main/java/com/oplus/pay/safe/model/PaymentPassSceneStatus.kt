/*
 * Scenes for setting the payment password, each carrying a snake_case string in value that matches
 * its constant name.
 */
package com.oplus.pay.safe.model

/**
 * 支付密码设置场景类型
 */
enum class PaymentPassSceneStatus(val value: String) {
    AUTH_PASS_TYPE("auth_pass_type"),
    SET_PASS_TYPE("set_pass_type"),
    MODIFY_PASS_TYPE("modify_pass_type"),
    RESET_PASS_TYPE("reset_pass_type"),
    AUTH_FINGER_SWITCH_PASS_TYPE("auth_finger_switch_pass_type")
}
