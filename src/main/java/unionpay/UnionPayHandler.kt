/*
 * Exposes UnionPayChannelHandler unchanged under the base unionpay ARouter provider path.
 */
package unionpay

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.unipay.UnionPayChannelHandler

@Route(path = "/unionpay/provider")
class UnionPayHandler : UnionPayChannelHandler()
