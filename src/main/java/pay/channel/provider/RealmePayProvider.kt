/*
 * Gives OPlusChannelHandler a route with one segment before provider.
 */
package pay.channel.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.op.OPlusChannelHandler

@Route(path = "/realmepay/provider")
class RealmePayProvider : OPlusChannelHandler()
