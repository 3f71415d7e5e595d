package com.oplus.pay.cn.decp

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * @desc 数字人民币服务
 */
@Route(path = "/dceppay/NORMAL_PAY/provider")
class NormalPayProvider : DCEPChannelHandler() {
}
