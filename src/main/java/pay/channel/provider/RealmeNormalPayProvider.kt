/*
 * Registers OPlusChannelHandler as is under a route with two segments before provider.
 */
package pay.channel.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.op.OPlusChannelHandler

@Route(path = "/realmepay/NORMAL_PAY/provider")
class RealmeNormalPayProvider : OPlusChannelHandler()
