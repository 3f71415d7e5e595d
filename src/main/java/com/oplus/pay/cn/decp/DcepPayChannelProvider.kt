package com.oplus.pay.cn.decp

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Description : 数cny 支付provider
 */
@Route(path = "/dceppay/provider")
class DcepPayChannelProvider : DCEPChannelHandler()
