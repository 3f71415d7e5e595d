/*
 * Gives OPlusChannelHandler the four-segment route that buildRoutePath produces only in the China
 * flavor.
 */
package pay.channel.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.op.OPlusChannelHandler

@Route(path = "/realmepay/NORMAL_PAY/unionpay_quick_pass/APP_PAY/provider")
class RealmeUnionpayQuickPassAppPayProvider : OPlusChannelHandler()
