/*
 * Exposes UnionPayChannelHandler unchanged under the ARouter path for the NORMAL_PAY unionpay
 * provider.
 */
package unionpay

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.unipay.UnionPayChannelHandler

@Route(path = "/unionpay/NORMAL_PAY/provider")
class UnionPayNormalHandler : UnionPayChannelHandler()
