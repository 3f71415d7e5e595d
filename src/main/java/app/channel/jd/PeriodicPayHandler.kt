/*
 * Makes the inherited channel handler available, unchanged, at the periodic-pay route path for
 * lookup.
 */
package app.channel.jd

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.jd.JDPayChannelHandler

@Route(path = "/jdpay/PERIODIC_PAY/provider")
class PeriodicPayHandler : JDPayChannelHandler()
