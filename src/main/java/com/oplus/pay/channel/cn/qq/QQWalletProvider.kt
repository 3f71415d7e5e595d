/*
 * Registers the shared QQ channel handler for the bare qqwallet route.
 */
package com.oplus.pay.channel.cn.qq

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/qqwallet/provider")
open class QQWalletProvider : QQChannelHandler()
