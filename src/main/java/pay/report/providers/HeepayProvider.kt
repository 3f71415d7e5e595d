/*
 * Registers the inherited CardChannelHandler under its ARouter path with no added members.
 */
package pay.report.providers

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.cn.card.CardChannelHandler

@Route(path = "/heepay/provider")
class HeepayProvider : CardChannelHandler()
