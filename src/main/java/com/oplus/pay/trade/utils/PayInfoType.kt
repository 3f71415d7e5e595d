package com.oplus.pay.trade.utils

/**
 * 订单信息类型
 */
enum class PayInfoType(val type: Int) {

    /**
     * Each type code equals its declaration position, running 0 to 6.
     */
    PRODUCT(0),//商品信息
    ATTACH(1),//商品详情
    BALANCE(2),//余额信息
    CREDIT(3),//积分
    CONPOU(4),//优惠券
    PRICE(5),//价格
    DISCOUNT(6)//优惠信息

}
