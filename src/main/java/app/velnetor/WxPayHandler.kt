package app.velnetor

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.wx.WxChannelHandler

/**
 * @description: 微信支付渠道处理，继承[WxChannelHandler]
 */
@Route(path = "/wxpay/provider")
class WxPayHandler : WxChannelHandler()
