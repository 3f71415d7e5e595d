/*
 * Maps each payment scene to the string value it carries.
 */
package com.oplus.pay.safe.model.response

enum class SceneType(val value: String) {
    /**
     * The close scene's value is upper case, unlike the other two values.
     */
    QUICK_PAY_SCENE("quick_pay_scene"), QUICK_PAY_SET_SCENE("quick_pay_set_scene"), QUICK_PAY_CLOSE_SCENE(
        "CLOSE_QUICKPAY"
    )
}
