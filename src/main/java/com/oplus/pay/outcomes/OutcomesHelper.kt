/*
 * Forwards every outcomes operation to a provider found through ARouter at "/Outcomes/provider",
 * which is looked up again on each call. If the lookup throws or finds nothing, launch and notify
 * calls do nothing, and query calls return EmptyLiveData.create(null) in place of the provider's
 * LiveData. queryChannelStatus sends one request as a batch of one. It maps the result to the
 * first item's channel status and keeps the status, message and code. Two local broadcast actions
 * can be registered, and a single unregister call removes a receiver from both.
 */
package com.oplus.pay.outcomes

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.outcomes.model.BatchQueryChannelStatusResponse
import com.oplus.pay.outcomes.model.OldFashionedSignResponse
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse
import com.oplus.pay.outcomes.model.SignInfo
import com.oplus.pay.outcomes.provider.IOutcomesProvider
import app.livedata.EmptyLiveData
import com.alibaba.android.arouter.launcher.ARouter
import androidx.lifecycle.map
import com.oplus.pay.outcomes.model.OutcomesChannelStatusResponse
import org.json.JSONObject
import android.preference.PreferenceManager
import com.oplus.pay.basic.AppContext

object OutcomesHelper {
    /**
     * Returns null when the ARouter navigation throws or yields no object, so every public method
     * has to tolerate a missing provider.
     */
    private fun getOutcomesProvider(): IOutcomesProvider? {
        val provider: Any? = try {
            ARouter.getInstance().build("/Outcomes/provider").navigation()
        } catch (e: Exception) {
            null
        }

        if (provider != null) {
            return provider as IOutcomesProvider
        }
        return null
    }

    /**
     * By default the provider is asked to validate the parameters.
     */
    fun startOutcomes(activity: Activity?, param: OutcomesParam, validate: Boolean = true) {
        getOutcomesProvider()?.startOutcomes(activity, param, validate)
    }

    /**
     * By default updateOrder is false and validate is true.
     */
    fun launchOutcomes(activity: Activity, param: OutcomesParam, updateOrder: Boolean = false, validate: Boolean = true) {
        getOutcomesProvider()?.launchOutcomesPage(activity, param, updateOrder, validate)
    }

    fun queryBatchChannelStatus(param: BatchQueryChannelStatusParam): LiveData<Resource<BatchQueryChannelStatusResponse?>> {
        val liveData: LiveData<Resource<BatchQueryChannelStatusResponse?>>? =
            getOutcomesProvider()?.batchQueryChannelStatus(param)
        // Falls back to a LiveData created with null when no provider exists, so callers can
        // always observe the result.
        return liveData ?: EmptyLiveData.create(null)
    }

    /** One pay request's channel status, asked as a batch of one. */
    fun queryChannelStatus(param: QueryChannelStatusParam): LiveData<Resource<OutcomesChannelStatusResponse?>> =
        queryBatchChannelStatus(
            BatchQueryChannelStatusParam(listOf(ChannelQueryReq(param.prePayToken, param.contractCode, param.payReqId)), param.countryCode)
        ).map { r -> Resource(r.status, r.data?.let { OutcomesChannelStatusResponse(it.queryRespItems?.firstOrNull()?.channelStatus) }, r.message).apply { code = r.code } }

    /** The app's default shared preferences as one JSON object. */
    fun getPreferencesJson(): String =
        JSONObject(PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext()).all as Map<*, *>).toString()

    fun notifyCreateDone(param: OutcomesParam) {
        getOutcomesProvider()?.notifyCreateDone(param)
    }

    fun notifyNotSupport(param: OutcomesParam) {
        getOutcomesProvider()?.notifyNotSupport(param)
    }

    fun reportPayResult(
        order: String,
        prePayToken: String,
        processToken: String,
        payType: String,
        outputResult: String,
        bizNode: String,
        type: OrderType?,
        bizResult: String,
        bizCode: String,
        bizErrorMsg: String
    ) {
        // The ten arguments are passed in the same order they were received.
        getOutcomesProvider()?.launchPaymentOrder(order, prePayToken, processToken, payType, outputResult, bizNode, type, bizResult, bizCode, bizErrorMsg)
    }

    fun notifyCancel(param: OutcomesParam?) {
        // A null param is dropped here and never reaches the provider.
        if (param != null) {
            getOutcomesProvider()?.notifyCancel(param)
        }
    }

    fun notifyResult(param: OutcomesParam, code: OutcomesCode) {
        getOutcomesProvider()?.notifyResult(param, code)
    }

    fun notifyResultInner(param: OutcomesParam, code: OutcomesCode) {
        getOutcomesProvider()?.notifyResultInner(param, code)
    }

    fun notifySuccess(param: OutcomesParam) {
        getOutcomesProvider()?.notifySuccess(param)
    }

    fun notifyUnknown(param: OutcomesParam) {
        getOutcomesProvider()?.notifyUnknown(param)
    }

    /**
     * Same fallback as the other queries: with no provider the caller gets
     * EmptyLiveData.create(null).
     */
    fun querySignResult(param: QuerySignResultParam): LiveData<Resource<SignInfo?>> {
        val liveData: LiveData<Resource<SignInfo?>>? =
            getOutcomesProvider()?.querySignResult(param)
        return liveData ?: EmptyLiveData.create(null)
    }

    fun queryOldFashionedSign(param: OldFashionedParam): LiveData<Resource<OldFashionedSignResponse?>> {
        val liveData: LiveData<Resource<OldFashionedSignResponse?>>? =
            getOutcomesProvider()?.queryOldFashionedSign(param)
        return liveData ?: EmptyLiveData.create(null)
    }

    fun queryOutcomes(param: OutcomesParam): LiveData<Resource<OutcomesResponse?>> {
        val liveData: LiveData<Resource<OutcomesResponse?>>? =
            getOutcomesProvider()?.queryOutcomes(param)
        return liveData ?: EmptyLiveData.create(null)
    }

    fun querySign(param: OutcomesParam): LiveData<Resource<OutcomesSignResponse?>> {
        val liveData: LiveData<Resource<OutcomesSignResponse?>>? =
            getOutcomesProvider()?.querySign(param)
        return liveData ?: EmptyLiveData.create(null)
    }

    fun queryPrePay(param: OutcomesParam): LiveData<Resource<OutcomesPrePayResponse?>> {
        val liveData: LiveData<Resource<OutcomesPrePayResponse?>>? =
            getOutcomesProvider()?.queryPrePay(param)
        return liveData ?: EmptyLiveData.create(null)
    }

    /**
     * Only local broadcasts in this process with this exact action reach the receiver.
     */
    fun registerCreateDoneReceiver(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter().apply { addAction("com.oplus.pay.action.outcomes.create.done") })
    }

    fun registerOutcomesReceiver(context: Context, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(receiver, IntentFilter().apply { addAction("com.oplus.pay.action.outcomes") })
    }

    fun unregisterOutcomesReceiver(context: Context, receiver: BroadcastReceiver) {
        // LocalBroadcastManager removes every filter registered for this receiver, so this one
        // call undoes both register methods.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}
