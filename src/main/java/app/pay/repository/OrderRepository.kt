/*
 * Declares the contract for order, pricing and signing operations. Most methods take a request
 * model from the order package and return a LiveData of Resource wrapping the matching response
 * type, so callers observe the outcome instead of receiving it directly. A few members are
 * synchronous helpers that return a nullable String or a Boolean, and clearSession returns
 * nothing. The interface itself enforces no order of calls.
 */
package app.pay.repository

import androidx.lifecycle.LiveData
import app.pay.model.PaymentRequest
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.AutoRenewPrepareSign
import com.oplus.pay.order.model.request.CocoCoinRechargeInfo
import com.oplus.pay.order.model.request.ConfirmPayParamV2
import com.oplus.pay.order.model.request.FreePassPrepareSign
import com.oplus.pay.order.model.request.FreePwdSignParam
import com.oplus.pay.order.model.request.OldFashionedOrderInfo
import com.oplus.pay.order.model.request.OldFashionedSignInfo
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.PreCalculateInfo
import com.oplus.pay.order.model.request.PreOrderParam
import com.oplus.pay.order.model.request.SignInfo
import com.oplus.pay.order.model.response.AutoRenewPrepareSignResponse
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.order.model.response.ChannelRouteInfo
import com.oplus.pay.order.model.response.CocoinRechargeResponse
import com.oplus.pay.order.model.response.ConfirmPayInfo
import com.oplus.pay.order.model.response.FreePassPrepareSignResponse
import com.oplus.pay.order.model.response.FreePwdSignInfo
import com.oplus.pay.order.model.response.OrderResponse
import com.oplus.pay.order.model.response.OrderResponseV2

interface OrderRepository {

    /**
     * The result is synchronous and nullable, so callers must handle null instead of assuming a
     * resolved value.
     */
    fun resolveUrl(pathName: String): String?

    fun encodeParam(param: String): String?

    fun submitOrder(param: OrderInfo): LiveData<Resource<OrderResponse>>

    fun cocoinRecharge(param: CocoCoinRechargeInfo): LiveData<Resource<CocoinRechargeResponse>>

    fun confirmPay(param: ConfirmPayParamV2): LiveData<Resource<ConfirmPayInfo>>

    /**
     * Takes the same parameter type and returns the same result type as queryChannelRoute. Only
     * the member name distinguishes the two.
     */
    fun getChannelRoute(paymentRequest: PaymentRequest): LiveData<Resource<ChannelRouteInfo>>

    /**
     * Has exactly the same signature as createPreOrderV2, so callers choose between the two by
     * name alone.
     */
    fun createPreOrder(preOrderInfo: PreOrderParam): LiveData<Resource<OrderResponseV2>>

    /**
     * Returns the same OrderResponse type as submitOrder, signOldFashioned and
     * createOldFashionedOrder, so one observer type can handle all four.
     */
    fun sign(signInfo: SignInfo): LiveData<Resource<OrderResponse>>

    fun signFreePwd(param: FreePwdSignParam): LiveData<Resource<FreePwdSignInfo>>

    fun prepareAutoRenewSign(param: AutoRenewPrepareSign): LiveData<Resource<AutoRenewPrepareSignResponse>>

    fun prepareFreePassSign(param: FreePassPrepareSign): LiveData<Resource<FreePassPrepareSignResponse>>

    fun isSignSupported(productCode: String): Boolean

    fun signOldFashioned(oldSignInfo: OldFashionedSignInfo): LiveData<Resource<OrderResponse>>

    fun queryChannelRoute(paymentRequestV2: PaymentRequest): LiveData<Resource<ChannelRouteInfo>>

    fun isTokenValid(token: String): Boolean

    /**
     * Returns Unit, so callers get no report of whether the session was cleared.
     */
    fun clearSession(extra: String)

    fun createPreOrderV2(preOrderInfo: PreOrderParam): LiveData<Resource<OrderResponseV2>>

    fun createOldFashionedOrder(param: OldFashionedOrderInfo): LiveData<Resource<OrderResponse>>

    fun calculatePrice(param: PreCalculateInfo): LiveData<Resource<CalculateResponseV2>>
}
