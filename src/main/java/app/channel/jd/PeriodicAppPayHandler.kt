/*
 * Makes the inherited channel handler available, unchanged, at the periodic-pay, app-pay route
 * path.
 */
package app.channel.jd

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.jd.JDPayChannelHandler

@Route(path = "/jdpay/PERIODIC_PAY/jdpay/APP_PAY/provider")
class PeriodicAppPayHandler : JDPayChannelHandler()
