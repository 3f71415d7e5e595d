/*
 * Exposes OPlusChannelHandler unchanged at a two-segment route ending in provider.
 */
package pay.channel.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.op.OPlusChannelHandler

@Route(path = "/onepluspay/NORMAL_PAY/provider")
class OnePlusNormalPayProvider : OPlusChannelHandler()
