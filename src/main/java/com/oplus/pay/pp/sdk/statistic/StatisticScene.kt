/*
 * Lists the scenes recorded when the payment relay is launched with bad parameters or the checkout
 * is taken back. Each scene carries a distinct string code.
 */
package com.oplus.pay.pp.sdk.statistic

/**
 * The codes run from "1" to "12" in declaration order, with no gaps.
 */
enum class StatisticScene(val value: String) {
    ORD_PAY_PARAMS_ERROR("1"), //外部组件ordPay中拉起支付中转参数错误
    PRE_PAY_PARAMS_ERROR("2"), //外部组件prePay中拉起支付中转参数错误
    SPEED_PAY_PARAMS_ERROR("3"), //外部组件speedPay中拉起支付中转参数错误
    STATEMENT_REJECT("4"), //收回收银台首页时拒绝收银台声明
    TWICE_REQUEST_REJECT("5"), //收回收银台首页时拒绝二次授权请求
    GET_CONFIG_FAIL("6"), //收回收银台首页时远端配置请求失败
    UPGRADE_NO_NET("7"), //收回收银台首页时无网络
    GET_LOCAL_TOKEN_NULL("8"), //收回收银台首页时本地Token为空
    NET_TOKEN_NULL("9"), //收回收银台首页时远端Token为空
    NET_TOKEN_ERROR("10"),   //收回收银台首页时远端Token错误
    START_DIALOG_CANCEL("11"), //重组弹窗点击返回激活App
    GET_LOCAL_TOKEN_ERROR("12") //获取本地Token错误
}
