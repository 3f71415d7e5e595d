package com.oplus.pay.channel

/**
 *Description:    渠道结果码
 */
enum class ChannelResponseCode(val value: String,val desc: String) {

    //二维码超时
    ERROR_CODE_20203("20203","QR code has expired"),
    // processToken 超时
    ERROR_CODE_20004("20004", "processToken has expired"),
    //无法查询到预订单信息
    ERROR_CODE_20110("20110","pre_pay_info_not_exist");
}
