/*
 * Makes the same inherited channel handler available, unchanged, at the normal-pay, app-pay route
 * path.
 */
package app.channel.jd

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.jd.JDPayChannelHandler

@Route(path = "/jdpay/NORMAL_PAY/jdpay/APP_PAY/provider")
class NormalAppPayHandler : JDPayChannelHandler()
