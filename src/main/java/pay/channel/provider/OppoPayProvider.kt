/*
 * Registers OPlusChannelHandler as is for a single-segment route path.
 */
package pay.channel.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.op.OPlusChannelHandler

@Route(path = "/oppopay/provider")
class OppoPayProvider : OPlusChannelHandler()
