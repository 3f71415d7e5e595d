/*
 * Registers OPlusChannelHandler as is for a four-segment path, which only buildRoutePath's China
 * flavor builds.
 */
package pay.channel.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.op.OPlusChannelHandler

@Route(path = "/oppopay/NORMAL_PAY/unionpay_quick_pass/APP_PAY/provider")
class OppoUnionpayQuickPassAppPayProvider : OPlusChannelHandler()
