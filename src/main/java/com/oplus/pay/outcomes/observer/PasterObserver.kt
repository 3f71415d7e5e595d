/*
 * Reacts to the marketing query result on a payment result screen: from a successful response it
 * takes the item whose resource site is "PAYRESULT_POPUPBOX" and, by its style code, stores
 * quick-pay data, stores a paster, raises a loading flag, or shows a default-payment-setting
 * dialog. Showing quick pay or the paster waits until both the shared click type and an internal
 * success flag have values, joined by zipLiveData, and then needs a click type of "OK" and a true
 * flag. The paster is drawn by an asynchronously loaded dynamic UI module whose view goes into a
 * dialog, and callbacks from that view dismiss it, upload tracking and may finish the screen. All
 * observers are registered in onCreate with the given owner.
 */
package com.oplus.pay.outcomes.observer

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.analytics.OutcomesTraceParams
import app.analytics.PayTrackParams
import app.dialog2.PayDialogs
import app.log.logEvent
import app.payment.result.MarketingViewModel
import app.payment.result.OutcomesShareViewModel
import com.coui.appcompat.panel.e_2
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.FastPayStatus
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.dynamic.ui.api.DynamicUiHelper
import com.oplus.pay.dynamic.ui.api.model.DynamicParentLayout
import com.oplus.pay.marketing.model.response.MarketingPaster
import com.oplus.pay.marketing.model.response.MarketingPayResultItem
import com.oplus.pay.marketing.model.response.MarketingQuickPay
import com.oplus.pay.marketing.model.response.PopupboxContent
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.ui.OutcomesOpenQuickPayFragment
import com.oplus.pay.subscription.PaySubscriptionManager
import com.platform.usercenter.trace.rumtime.AutoTrace
import dravidor.DradaRelUploader
import json.GsonHolder
import json.toJson
import java.lang.ref.SoftReference

/**
 * 结果页贴片广告
 */
class PasterObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val param: OutcomesParam?,
    private val finishFunc: () -> Unit
) : CompatAabLifeLifecycle() {

    /**
     * Parsed from item content for style codes "1025" and "1027"; stays null when parsing fails.
     * Read by the combined observer to decide whether to load the dynamic dialog, and by the click
     * handlers for tracking fields.
     */
    private var paster: MarketingPaster? = null

    /**
     * The paster dialog currently held; dismissPasterDialog clears it so the next showPasterDialog
     * starts from nothing.
     */
    private var dialog: AlertDialog? = null

    /**
     * Kept so showQuickPayFragment can tell whether an instance is already added before creating
     * another.
     */
    private var quickPayFragment: e_2? = null

    /**
     * Obtained lazily from the activity; if the soft reference is already cleared on first access
     * the lazy value is null and stays null, because lazy caches the result.
     * LazyThreadSafetyMode.NONE relies on access from a single thread.
     */
    private val outComesShareViewModel: OutcomesShareViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.run { ViewModelProvider(this)[OutcomesShareViewModel::class.java] }
    }

    /**
     * Activity-scoped source of the marketing result, quick-pay and loading LiveData; null under
     * the same cleared-reference condition as above.
     */
    private val payResultMarketingViewModel: MarketingViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.run { ViewModelProvider(this)[MarketingViewModel::class.java] }
    }

    /**
     * Only ever set to true in this class, by the quick-pay and paster branches; it is the second
     * input of the zip in onCreate.
     */
    private val successLiveData = MutableLiveData<Boolean>()

    /**
     * 引力弹框 Dialog
     */
    private var popupboxDialog: AlertDialog? = null

    /**
     * Inside apply, this still refers to the old dialog, so clearing the field after dismiss is
     * fine.
     */
    private fun dismissPasterDialog() {
        dialog?.apply {
            dismiss()
            dialog = null
        }
    }

    /**
     * 加载动态化弹框
     *
     * @param popoverShowType 弹框类型
     * @param luaData 模板数据
     */
    private fun loadDynamicDialog(popoverShowType: String?, luaData: String?) {
        PayLogUtil.logErrorWithTag(TAG, "luaData:$luaData")
        // Returns silently when the activity has been collected or no module id is given, so
        // nothing is tracked in those cases.
        val activity = activityRef.get() ?: return
        if (popoverShowType.isNullOrEmpty()) return
        // updateFile receives a SoftReference to this observer so a pending update callback does
        // not keep the observer reachable; the finish callback shows the loaded view, and a load
        // error only uploads a trace event.
        DynamicUiHelper.startAsyncLoadByID(
            activity = activity,
            moduleId = popoverShowType,
            parentLayoutParams = DynamicParentLayout.CONSTRAINT_LAYOUT_PARAMS,
            loadFinishCallbackFun = { _, wrapper ->
                wrapper?.view?.let { showPasterDialog(activity, it) }
            },
            viewId = luaData,
            updateFileCallbackFunc = updateFile(
                SoftReference(this),
                popoverShowType,
                luaData
            ),
            loadErrorCallbackFun = { _ ->
                AutoTrace.get().upload(
                    OutcomesTraceParams.buildDynamicUiExceptionParams(
                        "dynamic_ui_load_fail",
                        "paster-lua.xml not found"
                    )
                )
            },
            actionCallbackFunc = {
                PayLogUtil.logErrorWithTag(TAG, "actionCallbackFunc:$it")
                when (it) {
                    "PasterClickListener" -> {
                        // Paster click: the dialog is dismissed and the click tracked before
                        // finishFunc ends the screen; the quality record below uses only param
                        // values, so it does not need the activity.
                        dismissPasterDialog()
                        AutoTrace.get().upload(
                            PayTrackParams.buildPasterDialogClickEvent(
                                param?.bizExt?.processToken.orEmpty(),
                                paster?.popoverType.orEmpty(),
                                paster?.trackId.orEmpty()
                            )
                        )
                        finishFunc()
                        // 上报交易结果质量数据
                        param?.let { outcomesParam ->
                            DradaRelUploader.apply {
                                // outputResult is a JSON object with channelId, payOrder and
                                // transType as a string; the record is marked as a
                                // transaction-result node with a WARN result.
                                val transactionDetails = buildOrderMap(
                                    order = outcomesParam.bizExt.partnerOrder,
                                    prePayToken = outcomesParam.bizExt.prePayToken.orEmpty(),
                                    processToken = outcomesParam.bizExt.processToken,
                                    outputResult = GsonHolder.toJsonString(
                                        mapOf(
                                            "channelId" to outcomesParam.channelId,
                                            "payOrder" to outcomesParam.payOrder,
                                            "transType" to outcomesParam.transType.toString()
                                        )
                                    ),
                                    bizNode = BizNode.TRANSACTION_RESULT.value,
                                    type = outcomesParam.bizExt.contractType,
                                    bizResult = BizResult.WARN.value,
                                    bizCode = TransactionResultStatusCodes.CODE_05_000_0003.statusCode
                                )
                                // 打印log
                                PayLogUtil.logEvent(TAG, transactionDetails)
                                uploadTransactionResult(transactionDetails)
                            }
                        }
                    }

                    "CloseClickListener" -> {
                        // Close only dismisses and tracks; unlike the paster click it leaves the
                        // screen open.
                        dismissPasterDialog()
                        AutoTrace.get().upload(
                            PayTrackParams.buildPasterDialogCloseEvent(
                                param?.bizExt?.processToken.orEmpty(),
                                paster?.popoverType.orEmpty()
                            )
                        )
                    }

                    "ShowClickListener" -> {
                        // The show callback only tracks exposure; the dialog is already displayed
                        // by showPasterDialog.
                        AutoTrace.get().upload(
                            PayTrackParams.buildPasterDialogShowEvent(
                                param?.bizExt?.processToken.orEmpty(),
                                paster?.popoverType.orEmpty(),
                                paster?.trackId.orEmpty()
                            )
                        )
                    }
                }
            }
        )
    }

    private fun showPasterDialog(activity: Activity, sceneView: View) {
        // Dismisses the previous dialog when it is showing so only one paster dialog is visible; a
        // previous dialog that is not showing just has its reference replaced.
        dialog?.apply {
            if (isShowing) dismissPasterDialog()
        }
        dialog = PayDialogs.showViewDialog(activity, sceneView)
        dialog?.show()
    }

    private fun showQuickPayFragment(activity: FragmentActivity) {
        // An instance that is already added blocks a second one; an instance that is not added
        // gets dismiss called before being replaced.
        quickPayFragment?.apply { if (isAdded) return else dismiss() }
        quickPayFragment = e_2().apply {
            // The content is built from the quick-pay value at the moment of showing, which may be
            // null if parsing failed.
            t0(
                OutcomesOpenQuickPayFragment(
                    payResultMarketingViewModel?.getMarketingQuickPay()?.value,
                    param
                )
            )
            s0(false)
            r0(false)
            show(activity.supportFragmentManager, OPEN_QUICK_PAY_TAG)
        }
    }

    /**
     * 展示引力弹框
     */
    private fun showPopupboxDialog(contentJson: String, lifecycleOwner: LifecycleOwner) {
        // Prevents a second dialog when the marketing result is delivered again while the first is
        // still visible.
        if (popupboxDialog?.isShowing == true) {
            PayLogUtil.logDebugWithTag(TAG, "showPopupboxDialog: dialog already showing, skip to prevent duplicate")
            return
        }
        val fragmentActivity = activityRef.get() ?: return
        val popupboxContent =
            PopupboxContent.parse(contentJson)
        // PopupboxContent.parse gives null for content it cannot read; then nothing is shown or
        // tracked.
        if (popupboxContent == null) {
            PayLogUtil.logErrorWithTag(TAG, "showPopupboxDialog: parse content failed, contentJson=$contentJson")
            return
        }
        val title = popupboxContent.title
        val desc = popupboxContent.desc
        val openButton = popupboxContent.openButton
        val closeButton = popupboxContent.closeButton
        val paymentCode = popupboxContent.paymentCode
        // Title, description and both button texts must be non-empty; paymentCode may be empty
        // here and only decides later whether the open click submits anything.
        if (title.isNullOrEmpty() || desc.isNullOrEmpty() || openButton.isNullOrEmpty() || closeButton.isNullOrEmpty()) {
            PayLogUtil.logErrorWithTag(
                TAG,
                "showPopupboxDialog: content is incomplete, popupboxContent=$popupboxContent"
            )
            return
        }
        PayLogUtil.logDebugWithTag(
            TAG,
            "showPopupboxDialog: title=$title, desc=$desc, openButton=$openButton, closeButton=$closeButton"
        )
        // The exposure event is uploaded before the dialog is created, with paymentCode reported
        // as the new default pay type.
        AutoTrace.get().upload(
            PayTrackParams.buildDefaultPayTypeChangeDialogEvent(
                countryCode = param?.bizExt?.countryCode.orEmpty(),
                currencyCode = param?.bizExt?.currency.orEmpty(),
                amount = param?.bizExt?.currency.orEmpty(),
                source = param?.bizExt?.source.orEmpty(),
                packageName = param?.bizExt?.appPackage.orEmpty(),
                productName = param?.bizExt?.productName.orEmpty(),
                screenType = ScreenType.FULLSCREEN.type,
                order = param?.bizExt?.partnerOrder.orEmpty(),
                partnerId = param?.bizExt?.partnerCode.orEmpty(),
                token = param?.bizExt?.processToken.orEmpty(),
                payType = param?.channelId.orEmpty(),
                lastDefaultPayType = param?.bizExt?.defaultPayType.orEmpty(),
                defaultPaytype = paymentCode.orEmpty(),
            )
        )
        // The open click tracks, then submits the new default only when processToken, countryCode
        // and paymentCode are all non-empty; the close click only logs.
        popupboxDialog = PayDialogs.showPaymentSettingDialog(
            context = fragmentActivity,
            title = title,
            description = desc,
            openContent = openButton,
            closeContent = closeButton,
            openClickListener = { view ->
                PayLogUtil.logDebugWithTag(TAG, "showPopupboxDialog: openButton clicked, paymentCode=$paymentCode")
                AutoTrace.get().upload(
                    PayTrackParams.buildDefaultPayTypeChangeDialogClickEvent(
                        countryCode = param?.bizExt?.countryCode.orEmpty(),
                        currencyCode = param?.bizExt?.currency.orEmpty(),
                        amount = param?.bizExt?.currency.orEmpty(),
                        source = param?.bizExt?.source.orEmpty(),
                        packageName = param?.bizExt?.appPackage.orEmpty(),
                        productName = param?.bizExt?.productName.orEmpty(),
                        screenType = ScreenType.FULLSCREEN.type,
                        order = param?.bizExt?.partnerOrder.orEmpty(),
                        partnerId = param?.bizExt?.partnerCode.orEmpty(),
                        token = param?.bizExt?.processToken.orEmpty(),
                        payType = param?.channelId.orEmpty(),
                        lastDefaultPayType = param?.bizExt?.defaultPayType.orEmpty(),
                        defaultPaytype = paymentCode.orEmpty(),
                    )
                )

                val processToken = param?.bizExt?.processToken
                val countryCode = param?.bizExt?.countryCode
                if (!processToken.isNullOrEmpty() && !countryCode.isNullOrEmpty() && !paymentCode.isNullOrEmpty()) {
                    val liveData = PaySubscriptionManager.submitPaymentStatus(
                        processToken = processToken,
                        defaultPaymentCode = paymentCode,
                        status = FastPayStatus.OPEN.type,
                        countryCode = countryCode
                    )
                    // Observed with the owner passed from onCreate, so it ends with that owner;
                    // only a SUCCESS status shows the toast, other statuses are silent.
                    liveData?.observe(lifecycleOwner) { response ->
                        if (response.status == Status.SUCCESS) {
                            ToastUtil.showToast(fragmentActivity.getString(R.string.pay_result_set_default_pay_success_tips))
                        }
                    }
                }
            },
            closeClickListener = {
                PayLogUtil.logDebugWithTag(TAG, "showPopupboxDialog: closeButton clicked")
            }
        )
        popupboxDialog?.show()
    }

    /**
     * 组合两个livedata，两者都有值时才发送
     * @data1 LiveData<A>
     * @data2 LiveData<B>
     */
    private fun <A, B> zipLiveData(
        data1: LiveData<A>,
        data2: LiveData<B>
    ): LiveData<Pair<A, B>> {
        // Starts without a value, so observers receive nothing until both sources have produced
        // non-null values.
        val result: MediatorLiveData<Pair<A, B>> = MediatorLiveData()
        var lastA: A? = null
        var lastB: B? = null

        // Emits the latest pair whenever either side changes and both are non-null. Example: data1
        // emits "OK", nothing is sent; data2 emits true, ("OK", true) is sent; data1 then emits
        // "CANCEL", ("CANCEL", true) is sent. A null from either side is stored and blocks
        // emission until a non-null value replaces it.
        fun updateResultIfNeeded() {
            val a = lastA
            val b = lastB
            if (a != null && b != null) {
                result.value = a to b
            }
        }

        result.addSource(data1) { x ->
            lastA = x
            updateResultIfNeeded()
        }
        result.addSource(data2) { y ->
            lastB = y
            updateResultIfNeeded()
        }
        return result
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // 观察营销查询结果
        payResultMarketingViewModel?.getMarketingPayResult()?.observe(owner) { response ->
            PayLogUtil.logDebugWithTag(TAG, "marketingPayResultInfoResponse: $response")
            // A null response falls to the else branch and is ignored.
            when (response?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logDebugWithTag(TAG, "pasterResponse#SUCCESS:$response")
                    val markingPayResultItemBean: MarketingPayResultItem? =
                        response?.data?.marketingList?.find { it?.resourceSite == "PAYRESULT_POPUPBOX" }
                    markingPayResultItemBean?.let { item ->
                        val content = item.content ?: return@let
                        when (item.styleCode) {
                            // 快速支付，结果确认后打开快速支付页面
                            "1070", "1072", "1083", "1084" -> {
                                // A parse failure stores null as the quick-pay value, yet the
                                // success flag is still set, so the combined observer runs but
                                // skips the quick-pay panel.
                                payResultMarketingViewModel?.getMarketingQuickPay()?.apply {
                                    val type = object : TypeToken<MarketingQuickPay?>() {}.type
                                    value = try {
                                        GsonHolder.gson.fromJson(content, type)
                                    } catch (e: Exception) {
                                        PayLogUtil.logError(e.message)
                                        null
                                    }
                                }
                                successLiveData.value = true
                            }

                            "1085" -> {
                                // Stores quick-pay data and raises the loading flag without
                                // touching successLiveData, so this branch alone never reaches the
                                // combined observer's display path.
                                payResultMarketingViewModel?.apply {
                                    val type = object : TypeToken<MarketingQuickPay?>() {}.type
                                    getMarketingQuickPay().value = try {
                                        GsonHolder.gson.fromJson(content, type)
                                    } catch (e: Exception) {
                                        PayLogUtil.logError(e.message)
                                        null
                                    }
                                    getMarketingLoading().value = true
                                }
                            }

                            // 贴片
                            "1025", "1027" -> {
                                val type = object : TypeToken<MarketingPaster?>() {}.type
                                // On a parse failure paster becomes null while the success flag is
                                // still set; the paster?.apply in the combined observer then does
                                // nothing.
                                paster = try {
                                    GsonHolder.gson.fromJson(content, type)
                                } catch (e: Exception) {
                                    PayLogUtil.logError(e.message)
                                    null
                                }
                                successLiveData.value = true
                            }

                            // 默认支付方式设置引力弹框
                            "PAYRESULT_POPUPBOX_DEFAULT_PAYMENT_CODE_SETTING" -> {
                                // Shown at once, independent of the click type and the success
                                // flag.
                                showPopupboxDialog(content, owner)
                            }

                            else -> Unit
                        }
                    }
                }

                Status.ERROR -> {
                    // response is non-null here because its status matched ERROR.
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "marketingPayResultInfoResponse error:${response.code},${response.message}"
                    )
                }

                else -> Unit
            }
        }
        // When the share view model is unavailable the fallback LiveData holds null, so the zip
        // never emits and neither quick pay nor the paster is shown.
        val combinedLiveData =
            zipLiveData(
                outComesShareViewModel?.getClickType() ?: MutableLiveData(null),
                successLiveData
            )
        combinedLiveData.observe(owner) {
            // The click type is compared case-insensitively to "OK". Quick pay and the paster are
            // checked separately, so both may be shown from the same emission.
            if ("OK".equals(it.first, ignoreCase = true) && it.second) {
                // 有快速支付数据时打开快速支付页面
                if (payResultMarketingViewModel?.getMarketingQuickPay()?.value != null) {
                    activityRef.get()?.let { activity -> showQuickPayFragment(activity) }
                }
                paster?.apply {
                    val type = popoverShowType
                    // defaultIcon is set before serializing, so the JSON passed as template data
                    // includes it.
                    defaultIcon = R.drawable.opay_ft_outcomes_outcomes_marketing_paster
                    // The paster's own JSON serves as both the template data and the view id of
                    // the dynamic load.
                    loadDynamicDialog(type, luaData = this.toJson())
                }
            }
        }
    }

    companion object {

        private const val TAG = "PasterObserver"

        private const val OPEN_QUICK_PAY_TAG = "OutcomesOpenQuickPayFragment"

        /**
         * Builds the update callback for loadDynamicDialog; if the observer has been collected
         * when it fires, nothing happens.
         */
        fun updateFile(
            reference: SoftReference<PasterObserver>,
            moduleId: String?,
            luaData: String?
        ): (Boolean) -> Unit {
            return { isSuccess ->
                val pasterObserver = reference.get()
                if (pasterObserver != null) {
                    if (isSuccess) {
                        PayLogUtil.logInfoWithTag(TAG, "updateFile callback")
                        // A successful update repeats the load with the same module and data, and
                        // that load registers a fresh update callback of its own.
                        pasterObserver.loadDynamicDialog(moduleId, luaData)
                    } else {
                        // A failed update is only tracked; no dialog is shown.
                        AutoTrace.get().upload(
                            OutcomesTraceParams.buildDynamicUiExceptionParams(
                                "dynamic_ui_update_fail",
                                "paster-lua.xml updateFile fail"
                            )
                        )
                    }
                }
            }
        }
    }
}
