/*
 * Exposes OPlusChannelHandler unchanged at a four-segment route, which only buildRoutePath's China
 * flavor produces.
 */
package pay.channel.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.op.OPlusChannelHandler

@Route(path = "/onepluspay/NORMAL_PAY/unionpay_quick_pass/APP_PAY/provider")
class OnePlusUnionpayQuickPassAppPayProvider : OPlusChannelHandler()
