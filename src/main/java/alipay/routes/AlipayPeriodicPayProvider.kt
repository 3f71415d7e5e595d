/*
 * Registers the inherited AliChannelHandler under its ARouter path, so a lookup by that path
 * yields this class.
 */
package alipay.routes

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.ali.AliChannelHandler

@Route(path = "/alipay/PERIODIC_PAY/provider")
class AlipayPeriodicPayProvider : AliChannelHandler() {
}
