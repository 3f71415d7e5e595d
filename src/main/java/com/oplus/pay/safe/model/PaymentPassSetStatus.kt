/*
 * States for setting and showing the payment password, each carrying a string identifier in state.
 */
package com.oplus.pay.safe.model

/**
 * 支付密码设置及展示状态
 */
enum class PaymentPassSetStatus(val state: String) {
    /**
     * The state strings differ from the constant names, so look up by state rather than name().
     */
    INIT("init_payment_pass_set"),
    START("start_payment_pass_set"),
    CHECK_PAYMENT_PASS_PARAMS("check_payment_pass_params"),
    CONFIRM_PAYMENT_PASS("confirm_payment_pass_set"),
    CONFIRM_PAYMENT_PASS_RESULT("confirm_payment_pass_set_result"),
    CONFIRM_PAYMENT_PASS_END("confirm_payment_pass_set_end")
}
