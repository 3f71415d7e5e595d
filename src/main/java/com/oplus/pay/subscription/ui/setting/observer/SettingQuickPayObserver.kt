/*
 * Connects a quick-pay settings screen to SettingQuickPayViewModel by building two handlers from
 * the view model and passing them into its flows for opening, closing, changing and resetting
 * quick pay. The view model reports loading state through callbacks, and this class maps them onto
 * one shared progress dialog. Status queries return LiveData that the caller observes. Closing
 * fingerprint payment goes through a confirmation dialog and then deleteFinger, which reports the
 * result and, on success, sends a local broadcast. The activity is held only softly, so dialogs
 * are skipped when activityRef no longer yields an activity.
 */
package com.oplus.pay.subscription.ui.setting.observer

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.BizScene
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.subscription.viewmodel.SettingQuickPayViewModel
import app.appinfo.AppInfo
import app.dialog2.PayDialogs
import ui.util.showProgressWithTips
import kotlin.LazyThreadSafetyMode
import json.GsonHolder as JsonSerializer
import java.lang.ref.SoftReference

/**
 * Every use of the activity re-reads activityRef.get() and tolerates null, so the observer never
 * keeps the screen alive on its own.
 */
class SettingQuickPayObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val settingQuickPayViewModel: SettingQuickPayViewModel
) : CompatAabLifeLifecycle() {

    /**
     * Built once, on the first show or dismiss. If the activity is already gone at that moment,
     * the lazy value stays null for good and no loading dialog ever appears. A tap outside cannot
     * hide it while a flow is running.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let { PayDialogs.createProgressDialog(it) }.apply {
            this?.setCanceledOnTouchOutside(false)
        }
    }
    /**
     * Created from the activity present at first access and reused afterwards.
     * LazyThreadSafetyMode.NONE adds no locking, so all access is assumed to come from one thread.
     */
    private val paymentPassHandler by lazy(LazyThreadSafetyMode.NONE) {
        this.settingQuickPayViewModel.getSettingRequest(activityRef.get()) }

    //init the passkeyHandler for handle the passkey
    private val passkeyHandler by lazy(LazyThreadSafetyMode.NONE) { this.settingQuickPayViewModel.getSettingInfo(activityRef.get()) }

    /**
     * Only a visible dialog is dismissed. The first call here can also trigger creation of the
     * lazy dialog.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * 查询手机系统是否支持
     */
    fun isSupportFingerDevice(): LiveData<Resource<Boolean>> {
        // Starts with no value and gets one only when the fingerprint callback fires. If
        // passkeyHandler is null, it stays empty.
        val result = MediatorLiveData<Resource<Boolean>>()
        var isSupportFinger = false
        // errorCode and errorMsg are only logged. An unsupported device still yields
        // Resource.success(false), not an error resource.
        passkeyHandler?.queryFingerprintStatus(AppContext.requiredContext) { isSupport, _, errorCode, errorMsg ->
            PayLogUtil.logInfoWithTag(
                "SettingQuickPayObserver",
                "checkCapacity: support:$isSupport code: $errorCode message:$errorMsg"
            )
            run {
                isSupportFinger = isSupport
                result.value = Resource.success(isSupport)
            }
        }
        // Returned before the callback may have run, so callers must observe it rather than read
        // value right away.
        return result
    }

    /**
     * 开通快捷支付
     */
    fun openFingerPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        countryArea: String?,
        region: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        from: String?,
        processToken: String?,
        cancelProcessFunc: () -> Unit?,
        refreshPasskeyRegisterStatusFunc: (resource: Resource<FingerResultResponse>) -> Unit?,
        openFingerResultCallback: (openFingerSuccess: Boolean) -> Unit?
    ) {

        // The whole open flow runs inside the view model with both handlers. The wrapper lambdas
        // adapt the caller's Unit?-returning callbacks, and startPasskeyRegisterFun reports
        // processToken (or "" when null) together with "" and "1".
        settingQuickPayViewModel.launchQuickPaySettings(
            owner = owner,
            activity = activity,
            paymentPassRequest = paymentPassHandler,
            fingerprintAuthService = passkeyHandler,
            processToken = countryArea,
            payType = region,
            subscriptionExtra = subscriptionExtra,
            sceneType = from,
            source = processToken,
            cancelProcessFunc = { cancelProcessFunc() },
            loadingFunc = { type ->
                when (type.value) {
                    // Matching is done on type.value. A loading type whose value matches neither
                    // SHOW nor DISMISS changes nothing.
                    LoadingDialogType.SHOW.value -> showLoadingDialog()
                    LoadingDialogType.DISMISS.value -> dismissLoadingDialog()
                }
            },
            refreshPasskeyRegisterStatusFunc = { refreshPasskeyRegisterStatusFunc(it) },
            openFingerResultCallback = { openFingerResultCallback(it) },
            startPasskeyRegisterFun = { settingQuickPayViewModel.reportQuickPayFrom(processToken ?: "", "", "1") }
        )
    }

    /**
     * 关闭快捷支付 Dialog
     */
    fun showCloseFingerPayDialog(
        owner: LifecycleOwner,
        extras: QuickPaySettingSubscriptionExtra?,
        countryArea: String?,
        deleteResultCallBack: (closeFingerSuccess: Boolean, code: String?, msg: String?) -> Unit
    ) {
        // Missing extras or fields become empty strings, so deleteFinger always receives non-null
        // token and identify.
        val token = extras?.token ?: ""
        val identify = extras?.bizExt?.countryCode ?: ""
        // When the activity is gone no dialog is created, and deleteResultCallBack is never
        // invoked.
        activityRef.get()?.let { PayDialogs.showDialogWithTitleLines(it,
            AppContext.requiredContext.getString(R.string.opay_paysub_close_fingerprint_payment),
            AppContext.requiredContext.getString(R.string.opay_paysub_close_fingerprint_payment_desc),
            AppContext.requiredContext.getString(R.string.cancel),
            AppContext.requiredContext.getString(R.string.opay_paysub_close_confirm),
            { di, which ->
                PayLogUtil.logDebugWithTag("SettingQuickPayObserver", "which=$which")
                // Any other button value falls through the when and does nothing, leaving the
                // dialog open.
                when (which) {
                    // The cancel-labelled button reports back at once with true and null
                    // code/message, without calling deleteFinger.
                    DialogInterface.BUTTON_NEGATIVE -> {
                        di?.dismiss()
                        deleteResultCallBack(true, null, null)
                    }

                    // The confirmation dialog is dismissed before deleteFinger shows the loading
                    // dialog. A null countryArea is passed as "".
                    DialogInterface.BUTTON_POSITIVE -> {
                        di?.dismiss()
                        deleteFinger(
                            owner,
                            token,
                            identify,
                            countryArea ?: "",
                            deleteResultCallBack
                        )
                    }
                }
            }) }?.apply {
            // With cancelable false the back key cannot close the dialog, so the user must choose
            // one of the two buttons.
            setCancelable(false)
            show()
        }
    }

    /**
     * The isShowing guard turns repeated SHOW signals into no-ops, so the tips are applied only
     * when the dialog actually appears.
     */
    private fun showLoadingDialog() {
        loadingDialog?.run {
            if (!isShowing) {
                show()
                showProgressWithTips()
            }
        }
    }

    /**
     * 修改/设置支付密码
     */
    fun startModifyPaymentPass(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        countryArea: String?,
        region: String?,
        introduction: String?,
        agreementText: String?,
        subscriptionExtra: QuickPaySubscriptionExtra
    ) {
        // The device id and OUID are packed into a SafeParam with the PWD_UPDATE scene, then
        // serialized to JSON and sent as accessToken.
        val deviceId = DeviceInfoHelper.getDeviceId()
        val deviceRegion = DeviceInfoHelper.getOuid()
        settingQuickPayViewModel.subscribeQuickPay(
            owner = owner,
            activity = activity,
            paymentPassRequest = paymentPassHandler,
            processToken = countryArea,
            payType = region,
            sceneType = introduction,
            source = agreementText,
            subscriptionExtra = subscriptionExtra,
            accessToken = JsonSerializer.toJson(
                SafeParam(
                    bizScene = BizScene.PWD_UPDATE.value,
                    guid = deviceId,
                    ouid = deviceRegion
                )
            ),
            displayLoading = { type ->
                when (type.value) {
                    LoadingDialogType.SHOW.value -> showLoadingDialog()
                    LoadingDialogType.DISMISS.value -> dismissLoadingDialog()
                }
            }
        )
    }

    /**
     * 重置支付密码
     */
    fun startResetPaymentPass(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        countryArea: String?,
        region: String?,
        introduction: String?,
        agreementText: String?,
        subscriptionExtra: QuickPaySubscriptionExtra
    ) {
        // Unlike startModifyPaymentPass, this call sends no serialized SafeParam. The loading
        // mapping is the same.
        settingQuickPayViewModel.openSettingQuickPay(
            owner = owner,
            activity = activity,
            paymentPassRequest = paymentPassHandler,
            processToken = countryArea,
            payType = region,
            sceneType = introduction,
            source = agreementText,
            subscriptionExtra = subscriptionExtra,
            displayLoading = { type ->
                when (type.value) {
                    LoadingDialogType.SHOW.value -> showLoadingDialog()
                    LoadingDialogType.DISMISS.value -> dismissLoadingDialog()
                }
            }
        )
    }

    /**
     * 快捷支付子入口
     */
    fun openQuickPayEntrance(activity: Activity, countryArea: String?) {
        val scheme = AppInfo.getMetaDataValue(
            AppContext.requiredContext,
            "SENSOR_ACTION"
        )
        val uri = scheme + "://com.atlas.nearme/quickpayentrance"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
            // countryArea is attached as is, so the receiving screen can get a null extra.
            putExtra("key_subscription_region_params", countryArea)
        }
        // Android throws ActivityNotFoundException if no activity handles this URI.
        activity.startActivity(intent)
    }

    /**
     * 查询支付密码，指纹，是否开通的状态
     */
    fun checkPassAndFingerStatus(
        owner: LifecycleOwner,
        extra: QuickPaySettingSubscriptionExtra?
    ): LiveData<Resource<PassAndFingerStatusResponse>> {
        // Mirrors the handler's LiveData through observe(owner), so updates stop once owner is
        // destroyed. If paymentPassHandler is null, it never gets a value.
        val result = MutableLiveData<Resource<PassAndFingerStatusResponse>>()
        paymentPassHandler?.queryPassStatus(
            extra?.token,
            extra?.bizExt?.countryCode ?: ""
        )?.observe(owner) {
            result.value = it
        }
        return result
    }

    /**
     * 关闭快捷支付
     */
    fun closeQuickPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        countryArea: String?,
        region: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        from: String?,
        closeDoneFunc: (closeSuccess: Boolean, msg: String?, code: String?) -> Unit?
    ) {
        // closeDoneFunc receives (ok, msg, code), while deleteResultCallBack in this class takes
        // code before msg.
        settingQuickPayViewModel.closeQuickPay(
            owner = owner,
            activity = activity,
            paymentPassRequest = paymentPassHandler,
            processToken = countryArea,
            payType = region,
            subscriptionExtra = subscriptionExtra,
            accessToken = from,
            closeDoneFunc = { ok, msg, code -> closeDoneFunc(ok, msg, code) },
            loadingFunc = { type ->
                when (type.value) {
                    LoadingDialogType.SHOW.value -> showLoadingDialog()
                    LoadingDialogType.DISMISS.value -> dismissLoadingDialog()
                }
            }
        )
    }

    /**
     *删除指纹信息
     */
    private fun deleteFinger(
        owner: LifecycleOwner,
        token: String,
        identify: String,
        extensionInfo: String,
        deleteResultCallBack: (closeFingerSuccess: Boolean, code: String?, msg: String?) -> Unit?
    ) {
        // Shown before the request starts. Only the ERROR and SUCCESS branches dismiss it.
        showLoadingDialog()
        passkeyHandler?.deleteFinger(
            token,
            identify
        )?.observe(owner) {
            // A null resource or any other status, such as an in-progress one, is ignored and the
            // loading dialog stays up.
            when (it?.status) {
                Status.ERROR -> {
                    dismissLoadingDialog()
                    // toString turns a null code or message into the text "null" for the callback,
                    // while reportResult below receives "" for null instead.
                    deleteResultCallBack(true, it.code.toString(), it.message.toString())
                    PayLogUtil.logErrorWithTag(
                        "SettingQuickPayObserver",
                        "code: ${it.code} msg: ${it.message}"
                    )
                    settingQuickPayViewModel.reportResult(
                        "failed",
                        it.code ?: "",
                        it.message ?: ""
                    )
                }

                // Both the success report and the dismissal happen before the broadcast and the
                // callback.
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("SettingQuickPayObserver", "delete finger success")
                    settingQuickPayViewModel.reportResult(
                        "success",
                        it.code ?: "",
                        it.message ?: ""
                    )
                    dismissLoadingDialog()
                    // 通知指纹状态变更
                    activityRef.get()?.apply {
                        // The broadcast goes through LocalBroadcastManager on the application
                        // context, so only receivers in this process registered for
                        // "param_finger_status" get it. It is skipped if the activity is gone.
                        applicationContext?.let {
                            val localManager = LocalBroadcastManager.getInstance(it)
                            val intent = Intent()
                            intent.action = "param_finger_status"
                            localManager.sendBroadcast(intent)
                        }
                    }
                    // Called after the broadcast, with false and null code/message on success.
                    deleteResultCallBack(false, null, null)
                }

                else -> {}
            }
        }
    }
}
