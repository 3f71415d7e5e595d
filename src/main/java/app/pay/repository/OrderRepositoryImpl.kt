/*
 * Adapts a remote order data source and a local order store to the app's order repository
 * interface, so callers never touch either one directly. Each network method builds an anonymous
 * CommonBoundResource whose createSource makes one remote call, then returns that resource's
 * LiveData, turning Resource<SuccessResponse<T>> into Resource<T>. The Boolean, String and Unit
 * methods read or remove entries in orderCenter instead. Every method, and every createSource,
 * first asks PatchProxy whether a replacement is registered through changeQuickRedirect and
 * returns that result instead when one is.
 */
package app.pay.repository

import androidx.lifecycle.LiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.CommonBoundResource
import com.oplus.webcontainer.net.response.SuccessResponse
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
import app.pay.model.PaymentRequest
import order.repository.OrderRepository as OrderRemoteDataSource
import pay.order.OrderStore

/**
 * Holds no state of its own beyond the two injected collaborators. Remote calls go to `remote`,
 * and lookups or removals keyed by order strings go to `orderCenter`.
 */
class OrderRepositoryImpl(
    private val remote: OrderRemoteDataSource,
    private val orderCenter: OrderStore
) : app.pay.repository.OrderRepository {
    /**
     * Submits the payment confirmation and returns a stream the caller must observe to get the
     * loading, success or error state.
     */
    override fun confirmPay(request: ConfirmPayParamV2): LiveData<Resource<ConfirmPayInfo>> {
        // Passes the argument array, receiver, redirect field, a static flag of false, a
        // per-call-site integer, the parameter types and the return type. The parameter type array
        // must match the method signature exactly for a registered replacement to be found.
        val patch: PatchProxyResult = PatchProxy.proxy(
            arrayOf(request),
            this,
            changeQuickRedirect,
            false, 7797,
            arrayOf(ConfirmPayParamV2::class.java),
            LiveData::class.java
        )
        // When a replacement handles the call, its result is returned unchecked, so it must really
        // be a LiveData of the matching Resource type or the caller fails later on a cast.
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<ConfirmPayInfo>>
        }
        // The anonymous subclass captures `request` and `remote` from the enclosing call. A new
        // resource is made on each invocation, so repeated calls never share results.
        val resource = object : CommonBoundResource<ConfirmPayInfo>() {
            // The same check-then-delegate pattern repeats inside createSource, using an empty
            // argument array and the anonymous resource as the receiver.
            override fun createSource(): LiveData<Resource<SuccessResponse<ConfirmPayInfo>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7808,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<ConfirmPayInfo>>>
                }
                // The remote call returns responses still wrapped in SuccessResponse.
                // CommonBoundResource, not this class, is left to unwrap them.
                return remote.confirmPay(request)
            }
        }
        // Named here only for readability. Every later method chains getLiveData directly onto the
        // object expression, with the same effect.
        return resource.getLiveData()
    }

    /**
     * Answers from local state with no network call. The result is true exactly when
     * orderCenter.hasPayOrder reports the given pay order.
     */
    override fun isSignSupported(payOrder: String): Boolean {
        val patch = PatchProxy.proxy(
            arrayOf(payOrder),
            this,
            changeQuickRedirect,
            false, 7788,
            arrayOf(String::class.java),
            Boolean::class.javaPrimitiveType
        )
        // With a primitive Boolean return type, a replacement result of null would throw on the
        // cast, so a replacement must return a real Boolean.
        return if (patch.isSupported) patch.result as Boolean
        else orderCenter.hasPayOrder(payOrder)
    }

    /**
     * Starts a coin recharge against the remote source and reports its progress through the
     * returned LiveData.
     */
    override fun cocoinRecharge(param: CocoCoinRechargeInfo): LiveData<Resource<CocoinRechargeResponse>> {
        val patch = PatchProxy.proxy(
            arrayOf(param),
            this,
            changeQuickRedirect,
            false, 7801,
            arrayOf(CocoCoinRechargeInfo::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<CocoinRechargeResponse>>
        }
        return object : CommonBoundResource<CocoinRechargeResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<CocoinRechargeResponse>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7806,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<CocoinRechargeResponse>>>
                }
                // `param` is passed through unchanged. Any validation happens in the remote source
                // or on the server.
                return remote.cocoinRecharge(param)
            }
        }.getLiveData()
    }

    /**
     * Creates an order in the older request format. The work is delegated to
     * remote.oldFashionedPay, whose name differs from this method's name.
     */
    override fun createOldFashionedOrder(payInfo: OldFashionedOrderInfo): LiveData<Resource<OrderResponse>> {
        val patch = PatchProxy.proxy(
            arrayOf(payInfo),
            this,
            changeQuickRedirect,
            false, 7783,
            arrayOf(OldFashionedOrderInfo::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<OrderResponse>>
        }
        return object : CommonBoundResource<OrderResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<OrderResponse>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7815,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<OrderResponse>>>
                }
                // The request object is forwarded unchanged, and the response arrives as an
                // OrderResponse, the same type used by sign and submitOrder.
                return remote.oldFashionedPay(payInfo)
            }
        }.getLiveData()
    }

    /**
     * Requests preparation data for a free-pass signing. The result type is specific to this flow
     * and is unwrapped by the bound resource.
     */
    override fun prepareFreePassSign(freePassPrepareSign: FreePassPrepareSign): LiveData<Resource<FreePassPrepareSignResponse>> {
        val patch = PatchProxy.proxy(
            arrayOf(freePassPrepareSign),
            this,
            changeQuickRedirect,
            false, 7794,
            arrayOf(FreePassPrepareSign::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<FreePassPrepareSignResponse>>
        }
        return object : CommonBoundResource<FreePassPrepareSignResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<FreePassPrepareSignResponse>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7810,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<FreePassPrepareSignResponse>>>
                }
                return remote.freePassPrepareSign(freePassPrepareSign)
            }
        }.getLiveData()
    }

    /**
     * Returns an OrderResponseV2 built from remote.preOrderV2. Its sibling createPreOrderV2 takes
     * the same PreOrderParam but calls remote.preOrder, so the two are not interchangeable.
     */
    override fun createPreOrder(orderInfo: PreOrderParam): LiveData<Resource<OrderResponseV2>> {
        val patch = PatchProxy.proxy(
            arrayOf(orderInfo),
            this,
            changeQuickRedirect,
            false, 7780,
            arrayOf(PreOrderParam::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<OrderResponseV2>>
        }
        return object : CommonBoundResource<OrderResponseV2>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<OrderResponseV2>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7819,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<OrderResponseV2>>>
                }
                // This is the only call site of remote.preOrderV2 in this class.
                return remote.preOrderV2(orderInfo)
            }
        }.getLiveData()
    }

    /**
     * Prepares an auto-renew signing. The flow matches the other prepare methods and differs only
     * in request and response types.
     */
    override fun prepareAutoRenewSign(autoRenewPrepareSign: AutoRenewPrepareSign): LiveData<Resource<AutoRenewPrepareSignResponse>> {
        val patch = PatchProxy.proxy(
            arrayOf(autoRenewPrepareSign),
            this,
            changeQuickRedirect,
            false, 7792,
            arrayOf(AutoRenewPrepareSign::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<AutoRenewPrepareSignResponse>>
        }
        return object : CommonBoundResource<AutoRenewPrepareSignResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<AutoRenewPrepareSignResponse>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7803,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<AutoRenewPrepareSignResponse>>>
                }
                return remote.autoRenewPrepareSign(autoRenewPrepareSign)
            }
        }.getLiveData()
    }

    /**
     * Sends a password-free signing request. Its result type, FreePwdSignInfo, differs from the
     * OrderResponse returned by the other sign methods.
     */
    override fun signFreePwd(request: FreePwdSignParam): LiveData<Resource<FreePwdSignInfo>> {
        val patch = PatchProxy.proxy(
            arrayOf(request),
            this,
            changeQuickRedirect,
            false, 7798,
            arrayOf(FreePwdSignParam::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<FreePwdSignInfo>>
        }
        return object : CommonBoundResource<FreePwdSignInfo>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<FreePwdSignInfo>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7812,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<FreePwdSignInfo>>>
                }
                return remote.freePwdSign(request)
            }
        }.getLiveData()
    }

    /**
     * Signs with the current SignInfo format and yields an OrderResponse. signOldFashioned below
     * does the same for OldFashionedSignInfo.
     */
    override fun sign(signInfo: SignInfo): LiveData<Resource<OrderResponse>> {
        val patch = PatchProxy.proxy(
            arrayOf(signInfo),
            this,
            changeQuickRedirect,
            false, 7781,
            arrayOf(SignInfo::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<OrderResponse>>
        }
        return object : CommonBoundResource<OrderResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<OrderResponse>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7820,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<OrderResponse>>>
                }
                return remote.sign(signInfo)
            }
        }.getLiveData()
    }

    /**
     * Forwards to remote.oldFashionedSign. It shares the OrderResponse result type with sign and
     * submitOrder, so observers can handle all three alike.
     */
    override fun signOldFashioned(signInfo: OldFashionedSignInfo): LiveData<Resource<OrderResponse>> {
        val patch = PatchProxy.proxy(
            arrayOf(signInfo),
            this,
            changeQuickRedirect,
            false, 7782,
            arrayOf(OldFashionedSignInfo::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<OrderResponse>>
        }
        return object : CommonBoundResource<OrderResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<OrderResponse>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7816,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<OrderResponse>>>
                }
                return remote.oldFashionedSign(signInfo)
            }
        }.getLiveData()
    }

    /**
     * Fetches channel routing through remote.queryChannelRoute, the same remote call
     * queryChannelRoute uses. The two methods differ only in their patch integers.
     */
    override fun getChannelRoute(param: PaymentRequest): LiveData<Resource<ChannelRouteInfo>> {
        val patch = PatchProxy.proxy(
            arrayOf(param),
            this,
            changeQuickRedirect,
            false, 7800,
            arrayOf(PaymentRequest::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<ChannelRouteInfo>>
        }
        return object : CommonBoundResource<ChannelRouteInfo>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<ChannelRouteInfo>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7814,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<ChannelRouteInfo>>>
                }
                return remote.queryChannelRoute(param)
            }
        }.getLiveData()
    }

    /**
     * Creates an order through remote.createOrder. Only the remote side is called, and orderCenter
     * is not updated here.
     */
    override fun submitOrder(orderInfo: OrderInfo): LiveData<Resource<OrderResponse>> {
        val patch = PatchProxy.proxy(
            arrayOf(orderInfo),
            this,
            changeQuickRedirect,
            false, 7778,
            arrayOf(OrderInfo::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<OrderResponse>>
        }
        return object : CommonBoundResource<OrderResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<OrderResponse>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7817,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<OrderResponse>>>
                }
                return remote.createOrder(orderInfo)
            }
        }.getLiveData()
    }

    /**
     * Returns the value orderCenter.getPayType stores for this pay order. The nullable return
     * covers a lookup that finds nothing.
     */
    override fun resolveUrl(payOrder: String): String? {
        val patch = PatchProxy.proxy(
            arrayOf(payOrder),
            this,
            changeQuickRedirect,
            false, 7790,
            arrayOf(String::class.java),
            String::class.java
        )
        // On the patched path, the result is cast to a non-null String.
        return if (patch.isSupported) patch.result as String
        else orderCenter.getPayType(payOrder)
    }

    /**
     * Despite the V2 name, this calls remote.preOrder. createPreOrder above is the one that calls
     * remote.preOrderV2.
     */
    override fun createPreOrderV2(orderInfo: PreOrderParam): LiveData<Resource<OrderResponseV2>> {
        val patch = PatchProxy.proxy(
            arrayOf(orderInfo),
            this,
            changeQuickRedirect,
            false, 7779,
            arrayOf(PreOrderParam::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<OrderResponseV2>>
        }
        return object : CommonBoundResource<OrderResponseV2>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<OrderResponseV2>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7818,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<OrderResponseV2>>>
                }
                // The response type is OrderResponseV2 here as well, so callers observe the same
                // shape from both pre-order methods.
                return remote.preOrder(orderInfo)
            }
        }.getLiveData()
    }

    /**
     * Removes the local entry for this partner order. After this call, isTokenValid and
     * encodeParam for the same key reflect whatever orderCenter.removeOrder leaves behind.
     */
    override fun clearSession(partnerOrder: String) {
        val patch = PatchProxy.proxy(
            arrayOf(partnerOrder),
            this,
            changeQuickRedirect,
            false, 7786,
            arrayOf(String::class.java),
            Void.TYPE
        )
        // For a Unit method a replacement result carries nothing, so returning early is enough to
        // skip the local removal.
        if (patch.isSupported) {
            return
        }
        // This is the only method here that changes orderCenter. Every other local method only
        // reads from it.
        orderCenter.removeOrder(partnerOrder)
    }

    /**
     * Asks the remote source to calculate a price before the order is placed. The calculation is
     * neither cached nor stored locally.
     */
    override fun calculatePrice(calculateInfo: PreCalculateInfo): LiveData<Resource<CalculateResponseV2>> {
        val patch = PatchProxy.proxy(
            arrayOf(calculateInfo),
            this,
            changeQuickRedirect,
            false, 7785,
            arrayOf(PreCalculateInfo::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<CalculateResponseV2>>
        }
        return object : CommonBoundResource<CalculateResponseV2>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<CalculateResponseV2>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7805,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<CalculateResponseV2>>>
                }
                return remote.calculate(calculateInfo)
            }
        }.getLiveData()
    }

    /**
     * Reports true exactly when orderCenter.hasPartnerOrder finds the partner order, which makes
     * it false after clearSession has removed that order.
     */
    override fun isTokenValid(partnerOrder: String): Boolean {
        val patch = PatchProxy.proxy(
            arrayOf(partnerOrder),
            this,
            changeQuickRedirect,
            false, 7787,
            arrayOf(String::class.java),
            Boolean::class.javaPrimitiveType
        )
        // As in isSignSupported, a replacement must return a non-null Boolean to survive the
        // primitive cast.
        return if (patch.isSupported) patch.result as Boolean
        else orderCenter.hasPartnerOrder(partnerOrder)
    }

    /**
     * Maps a partner order to the pay order held in orderCenter, returning null when none is
     * stored.
     */
    override fun encodeParam(partnerOrder: String): String? {
        val patch = PatchProxy.proxy(
            arrayOf(partnerOrder),
            this,
            changeQuickRedirect,
            false, 7789,
            arrayOf(String::class.java),
            String::class.java
        )
        // The unpatched path passes any null from getPayOrder straight through to the caller.
        return if (patch.isSupported) patch.result as String
        else orderCenter.getPayOrder(partnerOrder)
    }

    /**
     * Uses the same remote query and types as getChannelRoute, and is kept as a separate entry
     * point of the interface.
     */
    override fun queryChannelRoute(param: PaymentRequest): LiveData<Resource<ChannelRouteInfo>> {
        val patch = PatchProxy.proxy(
            arrayOf(param),
            this,
            changeQuickRedirect,
            false, 7799,
            arrayOf(PaymentRequest::class.java),
            LiveData::class.java
        )
        if (patch.isSupported) {
            return patch.result as LiveData<Resource<ChannelRouteInfo>>
        }
        return object : CommonBoundResource<ChannelRouteInfo>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<ChannelRouteInfo>>> {
                val patch = PatchProxy.proxy(
                    arrayOf<Any>(), this, changeQuickRedirect, false, 7813,
                    arrayOf<Class<*>>(), LiveData::class.java
                )
                if (patch.isSupported) {
                    return patch.result as LiveData<Resource<SuccessResponse<ChannelRouteInfo>>>
                }
                // The PaymentRequest is forwarded as given. Any route selection is done by the
                // remote source.
                return remote.queryChannelRoute(param)
            }
        }.getLiveData()
    }

    /**
     * The single static hook that every PatchProxy.proxy call here reads. While it stays null,
     * each method follows its normal path.
     */
    companion object {
        /**
         * Exposes the field as a plain static on the Java side, so code outside Kotlin can assign
         * it directly without a companion accessor.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
