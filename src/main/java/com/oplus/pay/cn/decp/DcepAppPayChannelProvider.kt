package com.oplus.pay.cn.decp

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Description : 数cny app支付provider
 */
@Route(path = "/dceppay/NORMAL_PAY/dceppay/APP_PAY/provider")
class DcepAppPayChannelProvider : DCEPChannelHandler()
