package bank.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.bank.BankChannelHandler

/**
 * 支持银行卡支付
 */
@Route(path = "/bankplatform/NORMAL_PAY/provider")
class NormalPayHandler : BankChannelHandler()
