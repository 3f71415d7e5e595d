/*
 * Reuses BankChannelHandler unchanged, registered under the route for the lianlianpay APP_PAY
 * channel of NORMAL_PAY.
 */
package bank.provider

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.bank.BankChannelHandler

@Route(path = "/bankplatform/NORMAL_PAY/lianlianpay/APP_PAY/provider")
class LianlianAppPayHandler : BankChannelHandler()
