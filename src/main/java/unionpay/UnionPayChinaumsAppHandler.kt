/*
 * Registers UnionPayChannelHandler unchanged under the ARouter path for the chinaums APP_PAY
 * normal pay provider.
 */
package unionpay

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.unipay.UnionPayChannelHandler

@Route(path = "/unionpay/NORMAL_PAY/chinaums/APP_PAY/provider")
class UnionPayChinaumsAppHandler : UnionPayChannelHandler()
