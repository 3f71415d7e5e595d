/*
 * Makes the inherited channel handler available, unchanged, at the ARouter path /jdpay/provider.
 */
package app.channel.jd

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.jd.JDPayChannelHandler

@Route(path = "/jdpay/provider")
class JdPayHandler : JDPayChannelHandler()
