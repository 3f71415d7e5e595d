/*
 * Registers the shared QQ channel handler under the normal-pay route.
 */
package com.oplus.pay.channel.cn.qq

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/qqwallet/NORMAL_PAY/provider")
open class QQWalletNormalPayProvider : QQChannelHandler()
