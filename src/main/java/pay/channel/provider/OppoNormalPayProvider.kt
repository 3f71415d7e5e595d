/*
 * Exposes OPlusChannelHandler unchanged at a two-segment route, which either buildRoutePath branch
 * can yield.
 */
package pay.channel.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.op.OPlusChannelHandler

@Route(path = "/oppopay/NORMAL_PAY/provider")
class OppoNormalPayProvider : OPlusChannelHandler()
