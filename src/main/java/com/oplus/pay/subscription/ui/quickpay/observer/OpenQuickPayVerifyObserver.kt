/*
 * Runs a quick-pay verification screen from its lifecycle. On create it waits for the view model's
 * password-check event, then runs payment-pass verification through the view model and turns
 * success or user cancel into an OpenQuickPayVerifyResult. A second observer forwards results
 * pushed on verifyResultEvent. Every result goes through sendVerifyResult, which reports the
 * outcome to the view model and broadcasts it locally. Closing either plays an exit slide whose
 * listener finishes the activity, or finishes at once. The activity is held softly, so each use
 * re-reads the reference and skips work once it has been cleared.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult
import com.oplus.pay.subscription.viewmodel.QuickPayVerifyViewModel
import java.lang.ref.SoftReference

/**
 * 验证页面生命周期观察者
 */
internal class OpenQuickPayVerifyObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val openQuickPayVerifyViewModel: QuickPayVerifyViewModel
) : CompatAabLifeLifecycle() {

    /** 支付凭证Handler */
    private val paymentPassHandler by lazy(LazyThreadSafetyMode.NONE) {
        // Built once on first use with whatever activity the reference holds at that moment, which
        // may be null; the unsynchronized lazy relies on access from LiveData observers on the
        // main thread.
        openQuickPayVerifyViewModel.getFingerprintHelper(activityRef.get() as Activity?)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Read once at creation, so the processToken captured here is used for every later result
        // even if verifyExtra changes; a missing extra gives a null token.
        val quickPayVerifyExtra = openQuickPayVerifyViewModel.verifyExtra.value

        // 发起验证支付凭证挑战
        startPaymentPassVerify(owner, quickPayVerifyExtra?.processToken)
        // 监听验证结果
        observeVerifyResult(owner)
    }

    /**
     * 启动支付凭证验证
     */
    private fun startPaymentPassVerify(owner: LifecycleOwner, processToken: String?) {
        openQuickPayVerifyViewModel.pwdCheckEvent.observe(owner) {
            // Only a true value starts verification; false or null is ignored, and each new true
            // emission starts another run.
            if (it == true) {
                PayLogUtil.logDebugWithTag(TAG, "start authPaymentPass ")
                // If the activity has been reclaimed, nothing is reported and no verification
                // starts.
                val activity = activityRef.get() ?: return@observe

                // The confirm report needs an extra; a null token or payment code is sent as an
                // empty string.
                openQuickPayVerifyViewModel.verifyExtra.value?.let { extra ->
                    openQuickPayVerifyViewModel.reportConfirmSuccess(processToken.orEmpty(), extra.paymentCode.orEmpty())
                }

                // The success callback builds a result with the returned pwdTicket and msg
                // "success". The cancel callback builds one with a null ticket and msg "user
                // cancel", then also reports a pay failure. Both send the result and then start
                // the exit animation. Loading state is forwarded to loadingEvent.
                val quickPayVerifyExtra = openQuickPayVerifyViewModel.verifyExtra.value
                // A missing extra or safeParam becomes an empty string.
                val res = openQuickPayVerifyViewModel.verifyExtra.value?.safeParam.orEmpty()

                // 发起免密支付
                openQuickPayVerifyViewModel.verifyPaymentPass(activity = activity,
                    owner = owner,
                    helper = paymentPassHandler,
                    quickpayExtra = quickPayVerifyExtra,
                    safeParam = res,
                    authResultCallbackFunc = { authResult, _, osVersionNumber, osVersionSeries ->
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "authResultCallbackFunc"
                        )
                        // 成功
                        val result = OpenQuickPayVerifyResult(
                            pwdTicket = authResult.pwdTicket,
                            processToken = processToken,
                            msg = "success"
                        )

                        sendVerifyResult(
                            verifyResult = result,
                            osVersionNumber = osVersionNumber.orEmpty(),
                            osVersionSeries = osVersionSeries.orEmpty()
                        )
                        // 关闭页面时退场动画
                        startExitAnimation()

                    },
                    userCancelCallbackFunc = { osVersionNumber, osVersionSeries ->
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "userCancelCallbackFunc"
                        )
                        // 用户取消
                        val result = OpenQuickPayVerifyResult(
                            pwdTicket = null,
                            processToken = processToken,
                            msg = "user cancel"
                        )

                        sendVerifyResult(
                            verifyResult = result,
                            osVersionNumber = osVersionNumber.orEmpty(),
                            osVersionSeries = osVersionSeries.orEmpty()
                        )
                        openQuickPayVerifyViewModel.verifyExtra.value?.let { extra ->
                            openQuickPayVerifyViewModel.reportPayFailure(
                                processToken.orEmpty(), extra.paymentCode.orEmpty(),
                                osVersionNumber.orEmpty(), osVersionSeries.orEmpty()
                            )
                        }

                        // 关闭页面时退场动画
                        startExitAnimation()
                    },
                    loadingCallbackFunc = {
                        openQuickPayVerifyViewModel.loadingEvent.value = it
                    })
            }
        }

    }

    /**
     * 页面关闭的退场动画
     */
    private fun startExitAnimation() {
        val activity = activityRef.get()
        if (activity != null) {
            val contentView =
                activity.window.decorView.findViewById<View>(android.R.id.content)
            val exitAnim = AnimationUtils.loadAnimation(
                activity,
                R.anim.opay_lib_ui_close_slide_exit
            )
            // The activity is finished only in the listener's onAnimationEnd, so this path closes
            // the page only if the animation actually runs on a found content view.
            exitAnim.setAnimationListener(ExitAnimationListener(activity, this))
            contentView?.startAnimation(exitAnim)
        }
    }


    /**
     * 退场动画监听器
     */
    private class ExitAnimationListener(
        private val activity: ComponentActivity,
        private val observer: OpenQuickPayVerifyObserver
    ) : Animation.AnimationListener {
        /**
         * The broadcast is sent as the slide begins, so the activity can run its own exit
         * transition alongside it.
         */
        override fun onAnimationStart(animation: Animation) {
            // 发送广播通知 Activity 执行退场动画
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                Intent("action_execute_exit_transition_animation")
            )
        }

        override fun onAnimationEnd(animation: Animation) {
            // The activity is re-read through the observer's soft reference rather than the
            // listener's own field.
            observer.activityRef.get()?.finish()
        }

        override fun onAnimationRepeat(animation: Animation) {
            // 不处理
        }
    }

    /**
     * 监听验证结果
     */
    private fun observeVerifyResult(owner: LifecycleOwner) {
        // Null results are ignored; results from this source are sent with empty OS version
        // strings.
        openQuickPayVerifyViewModel.verifyResultEvent.observe(owner) { result ->

            if (result != null) {
                //发送结果
                sendVerifyResult(verifyResult = result, "", "")


                // Only an exact match with BizResultType.Y.value plays the exit animation; any
                // other value, including a null extra, finishes the page directly.
                val showProductDesc = openQuickPayVerifyViewModel.verifyExtra.value?.showProductDesc
                // 展示商品描述时先播放退场动画再关闭页面
                if (showProductDesc == BizResultType.Y.value) {
                    startExitAnimation()
                }else{
                    //直接关闭
                    activityRef.get()?.finish()
                }

            }
        }
    }


    /**
     * 发送 免密结果数据
     */
    private fun sendVerifyResult(
        verifyResult: OpenQuickPayVerifyResult,
        osVersionNumber: String,
        osVersionSeries: String
    ) {
        PayLogUtil.logInfoWithTag(TAG, "sendVerifyResult")
        val quickPayVerifyExtra = openQuickPayVerifyViewModel.verifyExtra.value

        // Reporting needs the extra, but the broadcast below is sent either way.
        if (quickPayVerifyExtra != null) {
            if (verifyResult.pwdTicket.isNullOrEmpty()) {
                // An empty ticket counts as an error unless msg is "user cancel", compared without
                // case; the cancel path reports its failure separately. For example, msg "User
                // Cancel" with a null ticket reports nothing here.
                if (!"user cancel".equals(verifyResult.msg, ignoreCase = true)) {
                    openQuickPayVerifyViewModel.reportPayError(
                        quickPayVerifyExtra.processToken.orEmpty(),
                        quickPayVerifyExtra.paymentCode.orEmpty(),
                        osVersionNumber, osVersionSeries
                    )
                }
            } else {
                // A non-empty ticket reports success using the extra's own processToken, which can
                // differ from the one captured when the result was built.
                openQuickPayVerifyViewModel.reportPaySuccess(
                    quickPayVerifyExtra.processToken.orEmpty(),
                    quickPayVerifyExtra.paymentCode.orEmpty()
                )
            }
        }

        // 发送广播
        LocalBroadcastManager.getInstance(AppContext.getAppContext())
            .sendBroadcast(Intent().apply {
                // The action is chosen by the view model from the current extra, which may be
                // null, so receivers must listen for that action to get the result.
                action = openQuickPayVerifyViewModel.getVerifyMessage(
                    openQuickPayVerifyViewModel.verifyExtra.value
                )
                putExtra("key_quick_pay_verify_result", verifyResult)
            })


    }

    companion object {
        /**
         * Tag used for every log line from this observer.
         */
        private const val TAG = "OpenQuickPayVerifyObserver"
    }

}
