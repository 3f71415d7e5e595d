/*
 * Connects a quick-pay settings screen to PreBackSettingQuickPayViewModel, handling
 * fingerprint-pay opening and closing, checks of password and fingerprint status, password modify
 * and reset, closing quick pay, and opening the quick-pay entrance. It holds the activity only
 * through a SoftReference, so each step that needs the activity does nothing once that activity
 * has been collected. onCreate must run before the other public calls, because it sets
 * subscriptionHandler; until then the handler is null when it is passed to the view model, and
 * checkPassAndFingerStatus never emits. One lazily built progress dialog is shared by every flow,
 * and the view model drives it through LoadingDialogType callbacks mapped to showLoadingDialog and
 * dismissLoadingDialog. Results come back either as LiveData observed with the caller's
 * LifecycleOwner or through plain callback lambdas.
 */
package com.oplus.pay.subscription.ui.out.observer

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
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
import com.oplus.pay.subscription.ui.out.viewmodel.PreBackSettingQuickPayViewModel
import com.oplus.pay.subscription.usecase.LoadingDialogType
import app.dialog2.PayDialogs
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode
import mo.FingerprintAuthService
import mo.PaymentPassService
import ui.util.showProgressWithTips
import app.appinfo.AppInfo
import json.GsonHolder as JsonSerializer

/**
 * <p>描述：签约观察者</p>
 *
 */
class PreBackSettingQuickPayObserver constructor(
    private val activityRef: SoftReference<ComponentActivity>,
    private val settingQuickPayViewModel: PreBackSettingQuickPayViewModel,
    private val scene: String?,
) : CompatAabLifeLifecycle() {

    /***
     * 签约SDK 接口实现类
     */
    private var subscriptionHandler: PaymentPassService? = null

    /**
     * The dialog is built on first access from whatever activity the soft reference still holds.
     * Lazy keeps the first result, so if the activity was already gone at that moment, null is
     * kept and no loading dialog ever appears for this observer. NONE mode does no locking.
     */
    private val loadingDialog: AlertDialog? by lazy(mode = LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let {
            PayDialogs.createProgressDialog(it).apply {
                setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * This is built from the view model on first access and kept after that, including a null
     * result. Every fingerprint query, registration and deletion below goes through this single
     * instance.
     */
    private val passkeyHandler: FingerprintAuthService? by lazy(mode = LazyThreadSafetyMode.NONE) {
        settingQuickPayViewModel.createOpenParams(activityRef.get())
    }

    /**
     * The subscription handler is created here and not at construction time, so it exists only
     * after the lifecycle reaches CREATED. A null scene is passed on as an empty string.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // 获取签约句柄
        subscriptionHandler = settingQuickPayViewModel.createSettingParams(activityRef.get(), scene ?: "")
    }

    /**
     * <p>显示加载中</p>
     *
     */
    private fun showLoadingDialog() {
        // The isShowing guard makes repeated SHOW signals leave one dialog on screen.
        // showProgressWithTips runs only after show().
        loadingDialog?.let {
            if (!it.isShowing) {
                it.show()
                it.showProgressWithTips()
            }
        }
    }

    /**
     * 取消等待
     *
     */
    private fun dismissLoadingDialog() {
        // This only dismisses a dialog that is on screen, so a DISMISS signal with nothing shown
        // does nothing.
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * <p>是否支持指纹能力</p>
     * @return LiveData<Resource<Boolean>>
     *
     */
    fun isSupportFingerDevice(): LiveData<Resource<Boolean>> {
        // The returned MediatorLiveData has no sources. Its value is set only inside the
        // fingerprint-status callback, through setValue, which LiveData requires on the main
        // thread. If passkeyHandler is null, the query never starts and the LiveData never emits.
        val result = MediatorLiveData<Resource<Boolean>>()
        var isSupportFinger: Boolean = false
        passkeyHandler?.let {
            it.queryFingerprintStatus(AppContext.requiredContext) { support, _, code, message ->
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "checkCapacity: support:$support code: $code message:$message"
                )
                isSupportFinger = support
                result.value = Resource.success(isSupportFinger)
            }
        }
        return result
    }

    /**
     * <p>开通指纹支付</p>
     *
     */
    fun openFingerPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        country: String?,
        code: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        templateId: String?,
        processToken: String?,
        cancelProcessFunc: () -> Unit,
        refreshPasskeyRegisterStatusFunc: (status: Resource<FingerResultResponse>) -> Unit,
        openFingerResultCallback: (success: Boolean) -> Unit
    ) {
        // 1. 监听loading 状态
        val onLoading: (loadingDialogType: LoadingDialogType) -> Unit = { type ->
            when (type.value) {
                // LoadingDialogType is matched by its value rather than by identity. A SHOW value
                // opens the shared dialog, and any value other than SHOW or DISMISS is ignored.
                LoadingDialogType.SHOW.value -> {
                    showLoadingDialog()
                }

                // The view model receives this lambda in startPasskeyRegistration and uses it to
                // close the shared dialog.
                LoadingDialogType.DISMISS.value -> {
                    dismissLoadingDialog()
                }
            }
        }
        // 2. 监听process result
        val onProcessToken: () -> Unit = {
            settingQuickPayViewModel.reportPayStatus(processToken ?: "", "", "1")
        }
        // 3. 监听registration 结果
        settingQuickPayViewModel.startPasskeyRegistration(
            owner,
            activity,
            subscriptionHandler,
            passkeyHandler,
            country,
            code,
            subscriptionExtra,
            templateId,
            processToken,
            cancelProcessFunc,
            onLoading,
            refreshPasskeyRegisterStatusFunc,
            openFingerResultCallback,
            onProcessToken
        )
    }

    /**
     * <p>检查指纹/密码状态</p>
     * @param extra QuickPaySettingSubscriptionExtra
     * @return LiveData<Resource<PassAndFingerStatusResponse>>
     *
     */
    fun checkPassAndFingerStatus(
        owner: LifecycleOwner,
        extra: QuickPaySettingSubscriptionExtra?
    ):
            LiveData<Resource<PassAndFingerStatusResponse>> {
        // Each emission of the handler's pass-status LiveData is copied into this MutableLiveData.
        // A missing country code is sent as an empty string, while a null token is passed through
        // as null. If the handler is null, or the query returns null, the result never emits.
        val result = MutableLiveData<Resource<PassAndFingerStatusResponse>>()
        subscriptionHandler?.let {
            val data = it.queryPassStatus(extra?.token, extra?.bizExt?.countryCode ?: "")
            // The observation is bound to owner, so forwarding stops when that owner is destroyed.
            data?.observe(owner, Observer {
                result.value = it
            })
        }
        return result
    }

    /**
     * <p>删除指纹</p>
     *
     */
    private fun deleteFinger(
        owner: LifecycleOwner,
        appId: String,
        merchantId: String,
        transactionSequenceNO: String,
        deleteResultCallBack: (success: Boolean, error: String?, message: String?) -> Unit
    ) {
        // 显示加载中
        showLoadingDialog()
        // showCloseFingerPayDialog fills appId from extra.token and merchantId from the country
        // code. transactionSequenceNO is not forwarded to the delete call.
        val data = passkeyHandler?.deleteFinger(appId, merchantId)
        data?.observe(owner, Observer {
            // Only SUCCESS and ERROR act. Any other status, such as an in-progress one, leaves the
            // loading dialog open and calls nothing back.
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "delete finger success")
                    // Order on success: report the result, close the loading dialog, broadcast the
                    // change, then invoke the callback with (false, null, null).
                    settingQuickPayViewModel.reportResult(
                        "success",
                        it?.code ?: "",
                        it?.message ?: "",
                    )
                    // 关闭对话框
                    dismissLoadingDialog()
                    // 删除指纹成功，发送通知
                    activityRef.get()?.applicationContext?.apply {
                        // The broadcast stays inside the process through LocalBroadcastManager and
                        // carries only the action "param_finger_status". It is sent only while the
                        // activity is still reachable, and only to receivers registered for that
                        // action.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent().apply {
                            action = "param_finger_status"
                        })
                    }
                    // callback
                    deleteResultCallBack(false, null, null)
                }

                // On error the dialog closes before the callback runs. The callback gets code and
                // message through string templates, while the report swaps null for an empty
                // string. Example: a null code reaches the callback as the text "null" but is
                // reported as "".
                Status.ERROR -> {
                    // 关闭对话框
                    dismissLoadingDialog()
                    // callback
                    deleteResultCallBack(true, "${it?.code}", "${it?.message}")
                    PayLogUtil.logErrorWithTag(TAG, "code: ${it?.code} msg: ${it?.message}")
                    settingQuickPayViewModel.reportResult(
                        "failed",
                        it?.code ?: "",
                        it?.message ?: "",
                    )
                }

                else -> {

                }
            }
        })

    }

    /**
     * <p>关闭指纹支付确认弹窗</p>
     *
     */
    fun showCloseFingerPayDialog(
        owner: LifecycleOwner,
        extra: QuickPaySettingSubscriptionExtra?,
        transactionSequenceNO: String?,
        deleteResultCallBack: (success: Boolean, error: String?, message: String?) -> Unit
    ) {
        // The negative button closes the dialog and calls back (true, null, null) without deleting
        // anything. The positive button closes the dialog and starts deleteFinger, which calls
        // back later.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            PayLogUtil.logInfoWithTag(TAG, "which=$which")
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog?.dismiss()
                    deleteResultCallBack(true, null, null)
                }

                DialogInterface.BUTTON_POSITIVE -> {
                    dialog?.dismiss()
                    deleteFinger(
                        owner,
                        extra?.token ?: "",
                        extra?.bizExt?.countryCode ?: "",
                        transactionSequenceNO ?: "",
                        deleteResultCallBack
                    )
                }
            }
        }
        // The dialog is created only while the activity is reachable. Its four strings are read
        // through AppContext.requiredContext and not through the activity.
        val dialog: Dialog? = activityRef.get()?.let {
            PayDialogs.showDialogWithTitleLines(
                it,
                AppContext.requiredContext.getString(R.string.opay_paysub_close_fingerprint_payment),
                AppContext.requiredContext.getString(R.string.opay_paysub_close_fingerprint_payment_desc),
                AppContext.requiredContext.getString(R.string.cancel),
                AppContext.requiredContext.getString(R.string.opay_paysub_close_confirm),
                listener
            )
        }
        // With cancelable set to false, the back key cannot close the dialog, so it is left
        // through one of its two buttons.
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * <p>修改支付密码</p>
     *
     */
    fun startModifyPaymentPass(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        country: String?,
        merchantId: String?,
        templateId: String?,
        token: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
    ) {
        // This is the same show/dismiss mapping as in openFingerPay, rebuilt for each call and
        // handed to startQuickPayWithLoading.
        val payPassListener: (loadingDialogType: LoadingDialogType) -> Unit = { type ->
            when (type.value) {
                LoadingDialogType.SHOW.value -> {
                    showLoadingDialog()
                }

                LoadingDialogType.DISMISS.value -> {
                    dismissLoadingDialog()
                }
            }
        }

        // channelType is the JSON of a SafeParam that carries the password-update scene, the
        // device id and the open id.
        settingQuickPayViewModel.startQuickPayWithLoading(
            owner,
            activity,
            subscriptionHandler,
            country,
            merchantId,
            templateId,
            token,
            subscriptionExtra,
            JsonSerializer.toJson(
                SafeParam(
                    BizScene.PWD_UPDATE.value,
                    DeviceInfoHelper.getDeviceId(),
                    DeviceInfoHelper.getOuid()
                )
            ),
            payPassListener
        )
    }

    /**
     * <p>重置支付密码</p>
     *
     */
    fun startResetPaymentPass(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        country: String?,
        merchantId: String?,
        templateId: String?,
        token: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
    ) {
        // This is the same loading mapping again. Unlike startModifyPaymentPass, no SafeParam JSON
        // is passed here.
        val payPassListener: (loadingDialogType: LoadingDialogType) -> Unit = { type ->
            when (type.value) {
                LoadingDialogType.SHOW.value -> {
                    showLoadingDialog()
                }

                LoadingDialogType.DISMISS.value -> {
                    dismissLoadingDialog()
                }
            }
        }
        // 启动密码流程
        settingQuickPayViewModel.startSettingQuickPay(
            owner,
            activity,
            subscriptionHandler,
            country,
            merchantId,
            templateId,
            token,
            subscriptionExtra,
            payPassListener
        )
    }

    /**
     * The close request is handed to the view model together with the shared subscription handler.
     * closeDoneFunc is passed through unchanged, so its success, error and message values come
     * only from the view model.
     */
    fun closeQuickPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        country: String?,
        merchantId: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        appId: String?,
        closeDoneFunc: (success: Boolean, error: String?, message: String?) -> Unit
    ) {
        // This loading mapping matches the other flows and drives the same shared dialog.
        val payPassListener: (loadingDialogType: LoadingDialogType) -> Unit = { type ->
            when (type.value) {
                LoadingDialogType.SHOW.value -> {
                    showLoadingDialog()
                }

                LoadingDialogType.DISMISS.value -> {
                    dismissLoadingDialog()
                }
            }
        }
        // 关闭极速支付
        settingQuickPayViewModel.closeQuickPay(
            owner,
            activity,
            subscriptionHandler,
            country,
            merchantId,
            subscriptionExtra,
            appId,
            closeDoneFunc,
            payPassListener
        )
    }


    /**
     * <p>开通极速支付</p>
     *
     */
    fun openQuickPayEntrance(activity: Activity) {
        val scheme = AppInfo.getMetaDataValue(AppContext.requiredContext, "SENSOR_ACTION")
        val uri = Uri.parse("$scheme://com.atlas.nearme/quickpayentrance")
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * TAG is the log tag for every message this observer writes through PayLogUtil.
     */
    companion object {
        private const val TAG = "PreBackSettingQuickPayObserver"
    }
}
