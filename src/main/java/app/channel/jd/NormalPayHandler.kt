/*
 * Makes the inherited channel handler available, unchanged, at the normal-pay route path for
 * lookup.
 */
package app.channel.jd

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.jd.JDPayChannelHandler

@Route(path = "/jdpay/NORMAL_PAY/provider")
class NormalPayHandler : JDPayChannelHandler()
