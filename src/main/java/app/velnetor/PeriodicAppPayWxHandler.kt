package app.velnetor

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.channel.cn.wx.WxChannelHandler

/**
 * @description: 周期交易（PERIODIC_PAY）APP_PAY方式的微信渠道处理，继承[WxChannelHandler]
 */
@Route(path = "/wxpay/PERIODIC_PAY/wxpay/APP_PAY/provider")
class PeriodicAppPayWxHandler : WxChannelHandler()
