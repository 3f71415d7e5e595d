/*
 * Exposes trade operations as an ITradeProvider that ARouter can look up, with every method except
 * init handing the call to a helper or use case and returning its result. The order payment
 * methods return LiveData<Resource<String>> for the caller to observe. The two trace methods turn
 * null identifiers into empty strings before uploading. The class has no fields.
 */
package trade

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.PaySafeParams
import com.oplus.pay.trade.api.ITradeProvider
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse
import com.oplus.pay.trade.usecase.CashierSoltaDexUseCase
import com.oplus.pay.trade.usecase.PayActionUseCase
import com.oplus.pay.trade.usecase.PaySafeParamsBuilder
import com.oplus.pay.trade.usecase.QuickPayUseCase
import com.oplus.pay.trade.usecase.TradeTraceUploader
import com.oplus.pay.trade.utils.ViewHelper
import java.lang.ref.SoftReference

/**
 * ARouter lookups find this provider by this path string, so callers that resolve it by path
 * depend on it staying the same.
 */
@Route(path = "/TradeCenter/trade_api")
class TradeApiProvider : ITradeProvider {

    /**
     * Left empty: nothing here needs setting up, and a null context is accepted.
     */
    override fun init(context: Context?) {

    }

    override fun startTrade(
        activity: ComponentActivity,
        reqId: String?,
        merchantId: String?,
        orderInfo: OrderInfo?,
        orderId: String?,
        callback: (() -> Unit)?,
        showTip: Boolean
    ): Boolean {
        // The Boolean result and whether callback runs both come from ViewHelper; showTip goes
        // before callback there, which is the reverse of this method's parameter order.
        return ViewHelper.checkSafeOrderTip(
            activity, reqId, merchantId, orderInfo, orderId, showTip, callback
        )
    }

    override fun payOrder(
        activity: Activity, orderInfo: OrderInfo, orderType: OrderType?
    ): LiveData<Resource<String>> {
        return PayActionUseCase.createOrderData(activity, orderInfo, orderType)
    }

    override fun jumpToPayment(
        orderId: String?,
        traceId: String?,
        packageName: String?,
        replaceToken: String?,
        nextUrl: String?,
        trader: String?
    ) {
        // Despite the method name, this only uploads a child-account intercept trace, with each
        // null argument replaced by an empty string.
        TradeTraceUploader.uploadChildAccountIntercept(
            orderId ?: "",
            traceId ?: "",
            packageName ?: "",
            replaceToken ?: "",
            nextUrl ?: "",
            trader ?: ""
        )
    }

    override fun payOrderWithCallback(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType?,
        sourcePay: Boolean,
        finishWhenSilentPaySuccess: Boolean,
        loadingTypeFunc: SoftReference<(result: Boolean) -> Unit>
    ): LiveData<Resource<String>> {
        // Each call builds a new QuickPayUseCase that holds the activity through a SoftReference;
        // sourcePay moves to the last argument, so keep the order when editing.
        return QuickPayUseCase(SoftReference(activity)).startQuickPay(
            activity, orderInfo, orderType, finishWhenSilentPaySuccess, loadingTypeFunc, sourcePay
        )
    }

    override fun notifyPayment(
        orderId: String?, traceId: String?, packageName: String?, token: String
    ) {
        // Nulls become empty strings, and token is passed as it is.
        TradeTraceUploader.uploadChildAccountValidateResult(
            orderId ?: "", traceId ?: "", packageName ?: "", token
        )
    }

    override fun initCashierPay(cashierSoltaDexParam: CashierSoltaDexParam): LiveData<Resource<CashierSoltaDexResponse>> {
        return CashierSoltaDexUseCase.fetchCashierSoltaDex(cashierSoltaDexParam)
    }


    override fun getPaySafeParams(orderInfo: OrderInfo): PaySafeParams {
        // Returns the parameters directly rather than through LiveData.
        return PaySafeParamsBuilder.buildPaySafeParams(orderInfo)
    }

}
