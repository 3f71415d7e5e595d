/*
 * Runs a sign-then-pay flow behind a page that shows only a loading dialog. On resume it queries
 * the sign status through OutcomesHelper until a sign response has been handled, and a response
 * with code "0000" leads to an order placed through PayOrderFacade. The companion's static
 * handlers receive the observed results of both requests, report an outcome where the code does
 * so, log and upload a trace map built from the channel params, and close the page. The channel
 * params travel as JSON in the launching intent and are parsed lazily once. The signObserved flag
 * is the state shared between the resume hook and the sign handler. Every method first asks
 * PatchProxy whether a replacement handles the call and returns at once when it does.
 */
package com.oplus.pay.channel.cn.wx.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.OldFashionedOrderInfo
import com.oplus.pay.outcomes.OldFashionedParam
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OldFashionedSignResponse
import com.oplus.pay.ui.BaseActivity
import json.GsonHolder
import app.widget.LoadingDialogHelper
import app.log.logEvent
import org.json.JSONObject
import app.dialog2.putRecombinePayId
import app.pay.trace.DradaRelHelper

/**
 * Meant to be opened through start(), which writes the params JSON under the same
 * "openChannelParams" key that channelParams later reads back.
 */
class OldFashionedActivity : BaseActivity() {
    companion object {
        /**
         * Shared by every PatchProxy.proxy call in this class, instance methods and static
         * handlers alike.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        fun start(context: Activity, openChannelParams: OpenChannelParams) {
            // This instance-style call passes this and false, while the static handlers below pass
            // null and true.
            if(PatchProxy.proxy(arrayOf(context, openChannelParams), this, changeQuickRedirect, false, 3807, arrayOf(Activity::class.java, OpenChannelParams::class.java), Void.TYPE).isSupported) return
            val intent = Intent(context, OldFashionedActivity::class.java)
            // The params are serialized with toJson() and parsed back by channelParams. A null
            // mPayId is stored as an empty string.
            intent.putExtra("openChannelParams", openChannelParams.toJson())
                .putRecombinePayId(openChannelParams.bizExtra.mPayId ?: "")
            context.startActivity(intent)
        }

        /**
         * A null resource, or any status other than ERROR or SUCCESS, is ignored, so an
         * in-progress result leaves the loading dialog up. SUCCESS with null data also does
         * nothing and leaves signObserved false, so the next resume queries again.
         */
        private fun handleSignResult(activity: OldFashionedActivity, params: OpenChannelParams, resource: Resource<OldFashionedSignResponse?>?) {
            if(PatchProxy.proxy(arrayOf(activity, params, resource), null, changeQuickRedirect, true, 3805, arrayOf(OldFashionedActivity::class.java, OpenChannelParams::class.java, Resource::class.java), Void.TYPE).isSupported) return
            if(resource != null) {
                when(resource.status) {
                    Status.ERROR -> {
                        // Every getChannelParams() call returns the same lazily parsed object, so
                        // these repeated reads see one set of params, and missing values fall back
                        // to empty strings.
                        val processToken = activity.getChannelParams()?.bizExt?.processToken ?: ""
                        val ordPartnerOrderId = activity.getChannelParams()?.bizExt?.partnerOrder ?: ""
                        val prePayToken = activity.getChannelParams()?.bizExt?.prePayToken ?: ""
                        val bizScene = DradaRelHelper.resolveBizScene(activity.getChannelParams()?.bizExt?.contractType)
                        // For example, code 500 with message "timeout" gives "500-timeout". A null
                        // message appears as "500-null" through the string template.
                        val resultMsg = "${resource.code}-${resource.message}"
                        val channelPath = DradaRelHelper.buildChannelPath(activity.getChannelParams())
                        val extMap = LinkedHashMap<String, Any?>()
                        extMap["partnerCode"] = activity.getChannelParams()?.bizExt?.partnerCode ?: ""
                        // A failed sign query is traced as WARN with CODE_04_000_0002, the same
                        // code used when a sign response carries a code other than "0000".
                        val traceMap = DradaRelHelper.buildTraceParams(
                            order = ordPartnerOrderId,
                            prePayToken = prePayToken,
                            processToken = processToken,
                            outputResult = GsonHolder.toJson(extMap),
                            payType = channelPath,
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = bizScene,
                            bizResult = BizResult.WARN.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                            bizErrorMsg = resultMsg
                        )
                        PayLogUtil.logEvent("QMFActivity", traceMap)
                        DradaRelHelper.uploadChannelPayEnd(traceMap)
                        // A failed sign query notifies an unknown result. Only a successful order
                        // calls notifySuccess.
                        OutcomesHelper.notifyUnknown(
                            OutcomesParam(
                                params.paymentCode,
                                params.appPackage,
                                bizExt = params.bizExt
                            )
                        )
                        activity.dismissLoadingAndFinish()
                    }

                    Status.SUCCESS -> {
                        val signResponse = resource.data
                        if(signResponse != null) {
                            activity.handleSignResponse(signResponse)
                        }
                    }

                    else -> {}
                }
            }
        }

        /**
         * contractId and signResponse only enrich the trace maps, and the outcome itself comes
         * from resource. A null resource, other statuses and SUCCESS with null data all do
         * nothing, so the loading dialog stays open until a final result arrives.
         */
        private fun handleOrderResult(params: OpenChannelParams, activity: OldFashionedActivity, contractId: String, signResponse: OldFashionedSignResponse, resource: Resource<String>?) {
            if(PatchProxy.proxy(arrayOf(params, activity, contractId, signResponse, resource), null, changeQuickRedirect, true, 3806, arrayOf(OpenChannelParams::class.java, OldFashionedActivity::class.java, String::class.java, OldFashionedSignResponse::class.java, Resource::class.java), Void.TYPE).isSupported) return
            if(resource != null) {
                when(resource.status) {
                    Status.ERROR -> {
                        // On this path the unknown result is notified before the trace is built, the
                        // reverse of the sign-error path.
                        OutcomesHelper.notifyUnknown(
                            OutcomesParam(
                                params.paymentCode,
                                params.appPackage,
                                bizExt = params.bizExt
                            )
                        )
                        val processToken = activity.getChannelParams()?.bizExt?.processToken ?: ""
                        val ordPartnerOrderId = activity.getChannelParams()?.bizExt?.partnerOrder ?: ""
                        val prePayToken = activity.getChannelParams()?.bizExt?.prePayToken ?: ""
                        val bizScene = DradaRelHelper.resolveBizScene(activity.getChannelParams()?.bizExt?.contractType)
                        val resultMsg = "${resource.code}-${resource.message}"
                        val channelPath = DradaRelHelper.buildChannelPath(activity.getChannelParams())
                        val extMap = LinkedHashMap<String, Any?>()
                        extMap["partnerCode"] = activity.getChannelParams()?.bizExt?.partnerCode ?: ""
                        // Only the error trace records contractId. The success trace below leaves
                        // it out.
                        extMap["contractId"] = contractId
                        extMap["signResponseCode"] = signResponse.code
                        val traceMap = DradaRelHelper.buildTraceParams(
                            order = ordPartnerOrderId,
                            prePayToken = prePayToken,
                            processToken = processToken,
                            outputResult = GsonHolder.toJson(extMap),
                            payType = channelPath,
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = bizScene,
                            bizResult = BizResult.WARN.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                            bizErrorMsg = resultMsg
                        )
                        PayLogUtil.logEvent("QMFActivity", traceMap)
                        DradaRelHelper.uploadChannelPayEnd(traceMap)
                        activity.dismissLoadingAndFinish()
                    }

                    Status.SUCCESS -> {
                        val data = resource.data
                        if(data != null) {
                            val processToken = activity.getChannelParams()?.bizExt?.processToken ?: ""
                            val ordPartnerOrderId = activity.getChannelParams()?.bizExt?.partnerOrder ?: ""
                            val prePayToken = activity.getChannelParams()?.bizExt?.prePayToken ?: ""
                            val bizScene = DradaRelHelper.resolveBizScene(activity.getChannelParams()?.bizExt?.contractType)
                            // Even on success the trace carries a code-message string built from
                            // the resource, in the same format as the error paths.
                            val resultMsg = "${resource.code}-${resource.message}"
                            val channelPath = DradaRelHelper.buildChannelPath(activity.getChannelParams())
                            val extMap = LinkedHashMap<String, Any?>()
                            extMap["partnerCode"] = activity.getChannelParams()?.bizExt?.partnerCode ?: ""
                            extMap["signResponseCode"] = signResponse.code
                            // Traced as SUCCESS with CODE_04_000_0013. This is the only path that
                            // reports a non-warning bizResult.
                            val traceMap = DradaRelHelper.buildTraceParams(
                                order = ordPartnerOrderId,
                                prePayToken = prePayToken,
                                processToken = processToken,
                                outputResult = GsonHolder.toJson(extMap),
                                payType = channelPath,
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payBizScene = bizScene,
                                bizResult = BizResult.SUCCESS.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                                bizErrorMsg = resultMsg
                            )
                            PayLogUtil.logEvent("QMFActivity", traceMap)
                            DradaRelHelper.uploadChannelPayEnd(traceMap)

                            // Success is notified only after the order resource succeeds with
                            // non-null data.
                            OutcomesHelper.notifySuccess(
                                OutcomesParam(
                                    params.paymentCode,
                                    params.appPackage,
                                    bizExt = params.bizExt
                                )
                            )
                            activity.dismissLoadingAndFinish()
                        }
                    }

                    else -> {}
                }
            }
        }

        /**
         * Only finishes the activity. No outcome is notified, so a cancelled dialog reports
         * neither success nor unknown.
         */
        private fun finishOnCancel(activity: OldFashionedActivity, di: DialogInterface) {
            if(PatchProxy.proxy(arrayOf(activity, di), null, changeQuickRedirect, true, 3804, arrayOf(OldFashionedActivity::class.java, DialogInterface::class.java), Void.TYPE).isSupported) return
            activity.finish()
        }
    }

    /**
     * JvmName renames the generated getter, which would otherwise be getChannelParams() and clash
     * with the method below.
     */
    @get:JvmName("lazyChannelParams")
    private val channelParams by lazy {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3808, arrayOf(), OpenChannelParams::class.java)
        if(result.isSupported) return@lazy result.result as OpenChannelParams?
        val json = intent.getStringExtra("openChannelParams")
        // The !! makes a missing extra throw a NullPointerException on first access. lazy caches
        // the parsed result for all later reads.
        OpenChannelParams.parseJson(json!!)
    }

    /**
     * All handlers read params through here, so a patch that replaces this method changes what
     * every trace and request sees.
     */
    private fun getChannelParams(): OpenChannelParams? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3796, arrayOf(), OpenChannelParams::class.java)
        if(result.isSupported) return result.result as OpenChannelParams?
        return channelParams
    }

    /**
     * The dialog is shown on each start and dismissed in onStop, so it appears again when the user
     * comes back to the page.
     */
    override fun onStart() {
        if(PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3797, arrayOf(), Void.TYPE).isSupported) return
        super.onStart()
        showSystemBars()
        showLoading()
    }

    /**
     * The callback passes this@OldFashionedActivity so the static finishOnCancel can finish this
     * instance.
     */
    private fun showLoading() {
        if(PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3798, arrayOf(), Void.TYPE).isSupported) return

        // Cancelling the loading dialog closes the page
        LoadingDialogHelper.showLoading(this, true) { di ->
            finishOnCancel(
                this@OldFashionedActivity,
                di
            )
        }
    }

    override fun onStop() {
        if(PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3799, arrayOf(), Void.TYPE).isSupported) return
        // super runs before the dismissal. dismissLoadingAndFinish also dismisses, so a finishing
        // page can dismiss twice, once there and once here.
        super.onStop()
        LoadingDialogHelper.dismissLoading()
    }

    /**
     * Set only in handleSignResponse, before the code is checked. Any non-null sign response,
     * "0000" or not, therefore stops later resumes from querying. The error path in
     * handleSignResult leaves it unchanged.
     */
    private var signObserved = false

    override fun onResume() {
        if(PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3800, arrayOf(), Void.TYPE).isSupported) return
        super.onResume()
        // Each return to this page queries the sign again until a sign result was handled; after
        // that (an order was placed or the page closes) a resume starts no new query.
        if(!signObserved) {
            observeSignStatus()
        }
    }

    /**
     * Does nothing when params are null. Each call subscribes a new observer tied to this
     * activity's lifecycle and hands every emitted result to the static handleSignResult together
     * with this instance.
     */
    private fun observeSignStatus() {
        if(PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3801, arrayOf(), Void.TYPE).isSupported) return
        getChannelParams()?.let { params ->
            val queryParam = OldFashionedParam(
                params.paymentCode,
                params.appPackage,
                params.bizExt
            )
            OutcomesHelper.queryOldFashionedSign(queryParam)
                .observe(this@OldFashionedActivity) { resource ->
                    handleSignResult(this, params, resource)
                }
        }
    }

    /**
     * Only the code "0000" counts as signed. Any other code logs a WARN trace and closes the page
     * without notifying an outcome.
     */
    private fun handleSignResponse(signResponse: OldFashionedSignResponse) {
        if(PatchProxy.proxy(arrayOf(signResponse), this, changeQuickRedirect, false, 3802, arrayOf(OldFashionedSignResponse::class.java), Void.TYPE).isSupported) return
        signObserved = true
        if("0000" == signResponse.code) {
            try {
                // The sign message must be a JSON object string, otherwise JSONObject throws and
                // the catch closes the page. optString yields an empty string instead of throwing
                // when CONTRACT_ID is absent.
                val contractId = JSONObject(signResponse.message).optString("CONTRACT_ID")
                // productName and notifyUrl are forced non-null below, so a null in either throws
                // inside the try and takes the catch path.
                getChannelParams()?.let { params ->
                    //给订单服务反回结果并拉起支付
                    val orderInfo = OldFashionedOrderInfo(
                        params.bizExt.actualAmount,
                        params.bizExt.productName!!,
                        null,
                        contractId,
                        params.appPackage,
                        null,
                        params.bizExtra.notifyUrl!!,
                        "wxpay",
                        params.bizExtra)

                    // The observer runs for each emitted order result. handleOrderResult acts only
                    // on ERROR and on SUCCESS with data.
                    PayOrderFacade.payOldFashionedOrder(this, orderInfo).observe(this@OldFashionedActivity) { resource ->
                        handleOrderResult(params, this, contractId, signResponse, resource)
                    }
                }
            } catch(e: Exception) {
                // The page is closed before the trace is built. Unlike the query error paths, no
                // outcome is notified here, and the trace is ERROR with CODE_04_000_0007.
                dismissLoadingAndFinish()

                val processToken = getChannelParams()?.bizExt?.processToken ?: ""
                val ordPartnerOrderId = getChannelParams()?.bizExt?.partnerOrder ?: ""
                val prePayToken = getChannelParams()?.bizExt?.prePayToken ?: ""
                val bizScene = DradaRelHelper.resolveBizScene(getChannelParams()?.bizExt?.contractType)
                // toString() turns an absent exception message into the text "null" rather than
                // failing.
                val resultMsg = e.message.toString()
                val channelPath = DradaRelHelper.buildChannelPath(getChannelParams())
                val extMap = LinkedHashMap<String, Any?>()
                extMap["partnerCode"] = getChannelParams()?.bizExt?.partnerCode ?: ""
                val traceMap = DradaRelHelper.buildTraceParams(
                    order = ordPartnerOrderId,
                    prePayToken = prePayToken,
                    processToken = processToken,
                    outputResult = GsonHolder.toJson(extMap),
                    payType = channelPath,
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = bizScene,
                    bizResult = BizResult.ERROR.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0007.statusCode,
                    bizErrorMsg = resultMsg
                )
                PayLogUtil.logEvent("QMFActivity", traceMap)
                DradaRelHelper.uploadChannelPayEnd(traceMap)
            }

        } else {
            val processToken = getChannelParams()?.bizExt?.processToken ?: ""
            val ordPartnerOrderId = getChannelParams()?.bizExt?.partnerOrder ?: ""
            val prePayToken = getChannelParams()?.bizExt?.prePayToken ?: ""
            val bizScene = DradaRelHelper.resolveBizScene(getChannelParams()?.bizExt?.contractType)
            // For example, code "1001" with message "denied" gives "1001-denied". signResponseCode
            // repeats the code as its own field in outputResult.
            val resultMsg = "${signResponse.code}-${signResponse.message}"
            val channelPath = DradaRelHelper.buildChannelPath(getChannelParams())
            val extMap = LinkedHashMap<String, Any?>()
            extMap["partnerCode"] = getChannelParams()?.bizExt?.partnerCode ?: ""
            extMap["signResponseCode"] = signResponse.code
            val traceMap = DradaRelHelper.buildTraceParams(
                order = ordPartnerOrderId,
                prePayToken = prePayToken,
                processToken = processToken,
                outputResult = GsonHolder.toJson(extMap),
                payType = channelPath,
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = bizScene,
                bizResult = BizResult.WARN.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                bizErrorMsg = resultMsg
            )
            PayLogUtil.logEvent("QMFActivity", traceMap)
            DradaRelHelper.uploadChannelPayEnd(traceMap)
            dismissLoadingAndFinish()
        }
    }

    /**
     * Every path that closes the page ends here, which dismisses the dialog before calling
     * finish().
     */
    private fun dismissLoadingAndFinish() {
        if(PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 3803, arrayOf(), Void.TYPE).isSupported) return
        LoadingDialogHelper.dismissLoading()
        finish()
    }
}
