/*
 * Exposes the order result transfer flags as an ARouter provider at the route below, so other
 * modules can reach them by path. Each call is passed straight to PaymentResultTransferManager
 * with its arguments unchanged, and no state is kept here.
 */
package paymentresult

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.outcomes.provider.IPaymentResultTransferManager

import payment.transfer.PaymentResultTransferManager

@Route(path = "/PaymentResultTransfer/provider")
class PaymentResultTransferProvider :IPaymentResultTransferManager{
    override fun setTransferring(willTransferring:Boolean) {
        PaymentResultTransferManager.setTransferInProgress(willTransferring)
    }

    override fun transferResult(businessOrderId:String, processToken:String, willTransferring:Boolean) {
        PaymentResultTransferManager.setWillStartTransfer(businessOrderId,processToken,willTransferring)
    }
    override fun notifyResultTransfer(businessOrderId:String, processToken:String, willTransferring:Boolean){
        PaymentResultTransferManager.setTransferInProgress(businessOrderId,processToken,willTransferring)
    }

    override fun canTransfer(businessOrderId:String, processToken:String): Boolean {
        // Returns exactly what PaymentResultTransferManager.shouldSkipPolling gives for the same
        // order id and token, with no further check.
        return  PaymentResultTransferManager.shouldSkipPolling(businessOrderId,processToken)
    }

    override fun init(context: Context?) {

    }

}
