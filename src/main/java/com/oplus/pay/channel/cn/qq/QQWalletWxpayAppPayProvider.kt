/*
 * Registers the QQ handler for the full four-segment wxpay APP_PAY route.
 */
package com.oplus.pay.channel.cn.qq

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/qqwallet/NORMAL_PAY/wxpay/APP_PAY/provider")
open class QQWalletWxpayAppPayProvider : QQChannelHandler()
