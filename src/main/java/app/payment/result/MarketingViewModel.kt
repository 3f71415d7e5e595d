/*
 * Drives the marketing part of a payment result screen with a request-to-response LiveData
 * pattern. The request methods build a parameter object from OutcomesParam and assign it to a
 * private MutableLiveData. A switchMap then turns each new value into a fresh LiveData from
 * MarketingManager or MarketingUseCase, exposed through the getters. A screen must therefore
 * observe a result getter for its request to run. The remaining holders keep display state this
 * class never writes, and every public method first lets the Robust PatchProxy hook take the call.
 */
package app.payment.result

import android.app.Activity
import android.view.View
import account.SingleLiveEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.ViewModel
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.request.MarketingActionParam
import com.oplus.pay.marketing.model.request.MarketingOutcomesParam
import com.oplus.pay.marketing.model.request.MarketingRequestParam
import com.oplus.pay.marketing.model.request.MarketingResourceParam
import com.oplus.pay.marketing.model.response.MarketingActionResponse
import com.oplus.pay.marketing.model.response.MarketingPayResult
import com.oplus.pay.marketing.model.response.MarketingQuickPay
import com.oplus.pay.marketing.model.response.MarketingResource
import com.oplus.pay.marketing.model.response.RightDescription
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.params.MarketingParams
import com.oplus.pay.outcomes.usecase.MarketingUseCase
import json.GsonHolder

class MarketingViewModel : ViewModel() {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Each assignment makes the switchMap below drop the previous banner source and observe the
     * one returned for the new parameter, so only the latest request's updates reach observers.
     */
    private val marketingParam = MutableLiveData<MarketingResourceParam>()
    private val marketingResourceResult: LiveData<Resource<MarketingResource>> = marketingParam.switchMap {
        // Inside the lambda there is no instance, so the hook is called with a null target and the
        // static flag set; a handled call supplies the LiveData to use.
        val result = PatchProxy.proxy(arrayOf<Any?>(it), null, changeQuickRedirect, true, 8766, arrayOf<Class<*>>(MarketingResourceParam::class.java), LiveData::class.java)
        if (result.isSupported) result.result as LiveData<Resource<MarketingResource>>
        else MarketingManager.getMarketingBanner(it)
    }

    private val marketingActionParam = MutableLiveData<MarketingActionParam>()
    /**
     * Fed by prepareMarketingAction; yields the response of getMarketingAction for the latest
     * action parameter.
     */
    private val marketingActionResult: LiveData<Resource<MarketingActionResponse>> = marketingActionParam.switchMap {
        val result = PatchProxy.proxy(arrayOf<Any?>(it), null, changeQuickRedirect, true, 8767, arrayOf<Class<*>>(MarketingActionParam::class.java), LiveData::class.java)
        if (result.isSupported) result.result as LiveData<Resource<MarketingActionResponse>>
        else MarketingManager.getMarketingAction(it)
    }

    private val marketingPayRequestParam = MutableLiveData<MarketingRequestParam>()
    /**
     * Unlike the two sources above, this one comes from MarketingUseCase.requestMarketing and is
     * fed by requestMarketingPayResult.
     */
    private val marketingPayResult: LiveData<Resource<MarketingPayResult>> = marketingPayRequestParam.switchMap {
        val result = PatchProxy.proxy(arrayOf<Any?>(it), null, changeQuickRedirect, true, 8768, arrayOf<Class<*>>(MarketingRequestParam::class.java), LiveData::class.java)
        if (result.isSupported) result.result as LiveData<Resource<MarketingPayResult>>
        else MarketingUseCase.requestMarketing(it)
    }

    /**
     * Starts as null and is never set in this class; a screen reads and writes it through
     * getMarketingQuickPay.
     */
    private val marketingQuickPay = MutableLiveData<MarketingQuickPay?>(null)

    /**
     * Both lists start empty and are declared var, though nothing here reassigns them; callers
     * change them through the getters.
     */
    private var rightList = MutableLiveData<MutableList<MarketingParams>>(ArrayList())

    private var actionList = MutableLiveData<MutableList<MarketingParams>>(ArrayList())

    /**
     * Null means no loading state has been set yet, which is distinct from true or false.
     */
    private val marketingLoading = MutableLiveData<Boolean?>(null)

    /**
     * Both flags are created with null and only change when a caller posts to them.
     */
    private val marketingPopupVisible = SingleLiveEvent<Boolean?>(null)

    private val marketingRefresh = SingleLiveEvent<Boolean?>(null)

    fun getMarketingPopupVisible() = marketingPopupVisible

    fun getMarketingActionResult() = marketingActionResult

    fun getActionList() = actionList

    fun getMarketingPayResult() = marketingPayResult

    fun getMarketingQuickPay() = marketingQuickPay

    fun getMarketingResource() = marketingResourceResult

    fun getRightList() = rightList

    fun getMarketingLoading() = marketingLoading

    fun getMarketingRefresh() = marketingRefresh

    fun openUrl(outcomesParam: OutcomesParam?, url: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam, url), this, changeQuickRedirect, false, 8765, arrayOf<Class<*>>(OutcomesParam::class.java, String::class.java), Void.TYPE).isSupported) {
            return
        }
        // Opens nothing itself: it only uploads a trace with the url through MarketingUseCase.
        MarketingUseCase.uploadTrace(outcomesParam, url)
    }

    fun prepareMarketingAction(outcomesParam: OutcomesParam, templateCode: String, marketingId: String, actionType: String, marketingParams: MarketingParams?) {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam, templateCode, marketingId, actionType, marketingParams), this, changeQuickRedirect, false, 8759, arrayOf<Class<*>>(OutcomesParam::class.java, String::class.java, String::class.java, String::class.java, MarketingParams::class.java), Void.TYPE).isSupported) {
            return
        }
        // Takes the process token, partner code, partner order and bizExt from outcomesParam. With
        // null marketingParams, the content id, content and track id are sent as null. The
        // assignment uses setValue, so this must run on the main thread.
        marketingActionParam.value = MarketingActionParam(outcomesParam.bizExt.processToken, outcomesParam.bizExt.partnerCode, outcomesParam.bizExt.partnerOrder, actionType, marketingId, templateCode, marketingParams?.contentId, marketingParams?.content, marketingParams?.trackId, outcomesParam.bizExt)
    }

    fun requestMarketingResource(outcomesParam: OutcomesParam) {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam), this, changeQuickRedirect, false, 8758, arrayOf<Class<*>>(OutcomesParam::class.java), Void.TYPE).isSupported) {
            return
        }
        // The fields payOrder, partnerOrder, appPackage, appSubPackage and transType are
        // serialized to JSON by GsonHolder and sent under the fixed type PAY_RESULT_MARKETING.
        marketingParam.value = MarketingResourceParam(outcomesParam.bizExt.processToken, outcomesParam.bizExt.partnerCode, "PAY_RESULT_MARKETING", GsonHolder.toJson(MarketingOutcomesParam(outcomesParam.payOrder, outcomesParam.bizExt.partnerOrder, outcomesParam.appPackage, outcomesParam.bizExt.appSubPackage, outcomesParam.transType)), outcomesParam.bizExt)
    }

    fun requestMarketingPayResult(outcomesParam: OutcomesParam?) {
        if (PatchProxy.proxy(arrayOf<Any?>(outcomesParam), this, changeQuickRedirect, false, 8760, arrayOf<Class<*>>(OutcomesParam::class.java), Void.TYPE).isSupported) {
            return
        }
        // A null outcomesParam does not stop the request: the pay token, pay order and country
        // code each fall back to an empty string. The request always asks for the three
        // comma-separated codes PAYRESULT_RIGHT, PAYRESULT_ACTIVITY and PAYRESULT_POPUPBOX.
        PayLogUtil.logDebug("setMarketingPayResultInfo: outcomesParam = $outcomesParam")
        //更新请求总参
        marketingPayRequestParam.value = MarketingRequestParam("PAYRESULT_RIGHT,PAYRESULT_ACTIVITY,PAYRESULT_POPUPBOX", outcomesParam?.bizExt?.prePayToken
                ?: "", outcomesParam?.payOrder ?: "", outcomesParam?.bizExt?.countryCode ?: "")
    }

    fun showMarketingDetail(activity: Activity, attachView: View, description: RightDescription?, clickFunc: (type: String?) -> Unit) {
        if (PatchProxy.proxy(arrayOf<Any?>(activity, attachView, description, clickFunc), this, changeQuickRedirect, false, 8761, arrayOf<Class<*>>(Activity::class.java, View::class.java, RightDescription::class.java, Function1::class.java), Void.TYPE).isSupported) {
            return
        }
        // The click callback is handed on unchanged; this class never calls it.
        MarketingUseCase.showMarketingDetailDialog(activity, attachView, description, clickFunc)
    }
}
