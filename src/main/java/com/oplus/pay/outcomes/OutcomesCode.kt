package com.oplus.pay.outcomes

/**
 * Codes fall into ranges: 1xxx payment outcomes, 2xxx SDK setup checks, 5xxx request and response
 * handling, and 3xxxx to 6xxxx specific flows. No two entries share a code. Many msg values are
 * empty, so compare on code, not msg.
 */
enum class OutcomesCode(val code: Int, val msg: String) {
    CODE_SUCCESS(1001, "success"),  //支付成功
    CODE_1002(
        1002,
        ""
    ),  //通过orderNo请求订单, 同步没有获取到该订单
    CODE_1003(1003, ""),  //支付中/支付结果未返回
    CODE_CANCELED(1004, "canceled"),  //支付取消
    CODE_UNKNOWN(1005, "unknown"),  //未知支付结果
    CODE_NOT_SUPPORT(1006, "channel not support"),  //不支持的支付方式
    CODE_1007(1007, ""),  //unifyCodeId is empty
    CODE_STATEMENT_DENIED(1008, "statement denied"),  //未同意用户声明
    CODE_PERMISSION_DENIED(1009, "permission denied"),  //未同意快应用权限
    CODE_1010(1010, "pay failed"),  //支付失败
    CODE_1011(
        1011,
        "frequent request"
    ),  //CD时间内，请求支付按钮，代表重复点击
    CODE_1012(1012, ""),  // 应用层没有从预加载回调充适配器
    CODE_1100(1100, ""),  //插件下载中,支付宝使用,
    CODE_1200(1200, ""),  // 未登录
    CODE_1201(1201, ""),
    CODE_2000(2000, ""),  //ChannelPay sdk has bean initialized
    CODE_2001(2001, ""),  //appInfo is null
    CODE_2002(2002, ""),  //channelParam is empty
    CODE_2003(2003, ""),  //podId is null
    CODE_2004(2004, ""),  //not certification
    CODE_5000(5000, ""),  //request fail
    CODE_5001(5001, ""),  //request success but api do fail
    CODE_5002(5002, ""),  //request success but api do success
    CODE_5003(
        5003,
        ""
    ),  //request success -> platformKey invalid
    CODE_5004(
        5004,
        ""
    ),  //request success -> signature invalid
    CODE_5005(5005, ""),  //pay service exception
    CODE_5006(
        5006,
        ""
    ),  //request success but response data format fail -> gson to bean
    CODE_10040(10040, ""),  //bindCardRequest error
    CODE_30000(30000, ""),  //取还车码请求失败
    CODE_30001(30001, ""),  //请求成功， 返回参数的解析是失败的， 异常
    CODE_30002(30002, ""),  //不符合请求取还车码的触发场景
    CODE_40000(40000, ""),  //微信支付，未安装
    CODE_40001(40001, ""),  //微信支付，当前微信版本太低
    CODE_40002(40002, ""),  //微信支付，actionSheet失败
    CODE_40003(40003, ""),  //微信支付，activity为null
    CODE_60000(60000, ""),  //预订地址请求失败
    CODE_900001(900001, "charge_scene")
}
