package bank.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.bank.BankChannelHandler

/**
 *支持所有银行卡支付的入口
 */
@Route(path = "/bankplatform/provider")
class BankPlatformHandler : BankChannelHandler()
