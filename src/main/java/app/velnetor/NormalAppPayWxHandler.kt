package app.velnetor

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.wx.WxChannelHandler

/**
 * @description: 普通支付（NORMAL_PAY）APP_PAY方式的微信渠道处理，继承[WxChannelHandler]
 */
@Route(path = "/wxpay/NORMAL_PAY/wxpay/APP_PAY/provider")
class NormalAppPayWxHandler : WxChannelHandler()
