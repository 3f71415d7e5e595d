/*
 * Confirms the result of a channel payment once the user comes back to this transparent screen. It
 * polls the order through OutcomesViewModel, retrying on the main-thread handler while the view
 * model grants more intervals. When the intervals run out it either asks the user in a dialog or
 * ends with "2001". Every result leaves through a local broadcast and a channel-confirmation
 * trace. A QmfUiFlag event from EventBus can finish the screen early or turn confirmation back on,
 * and onResume is where each polling round begins.
 */
package com.oplus.pay.channel.cn.qmf.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.ui.BaseTransparentActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.dialog2.PayDialogs
import app.log.logEvent
import app.pay.trace.DradaRelHelper
import app.analytics.UnionPayEvents
import json.GsonHolder
import outcomes.OutcomesViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

/**
 * 渠道支付结果确认页：轮询订单状态，必要时弹窗让用户确认支付结果
 */
class QMFActivity : BaseTransparentActivity() {

    companion object {
        /**
         * Serializes the params to JSON so they can travel as a plain string extra, and launches
         * this screen from the given activity.
         */
        fun start(context: Activity, openChannelParams: OpenChannelParams) {

            val i = Intent(context, QMFActivity::class.java)
            // The key "openChannelParams" must match the one read back in onCreate.
            i.putExtra("openChannelParams", openChannelParams.toJson())
            context.startActivity(i)
        }
    }

    /**
     * Holds the parsed params in paramLiveData and decides the polling schedule and whether a
     * confirm window is due.
     */
    private val outcomesViewModel by viewModels<OutcomesViewModel>()

    private fun getViewModel() = outcomesViewModel

    /**
     * Built lazily by showConfirmDialog and cleared again by dismissDialog, so one dialog instance
     * is reused until it is dismissed.
     */
    private var dialog: AlertDialog? = null

    /**
     * Carries the delayed retry queries; both onResume and onDestroy clear it, so stale polls
     * never outlive a new round or the screen.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    // 是否需要结果确认
    private var needsConfirm: Boolean = true

    /**
     * Only a dialog that is currently showing is dismissed and forgotten; a built but hidden
     * dialog stays cached for the next showConfirmDialog.
     */
    private fun dismissDialog() {

        dialog?.apply {
            if (isShowing) {
                try {
                    dismiss()
                } finally {

                    // Clearing in finally means a throwing dismiss still forces a fresh dialog
                    // next time.
                    dialog = null
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so it can touch needsConfirm and finish without posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChannelResult(event: QmfUiFlag) {

        if (event.enabled) {
            // Turning confirmation off also stops onResume from starting another polling round if
            // the screen resumes before it is gone.
            needsConfirm = false
            finish()
        } else {
            needsConfirm = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is paired with the unregister in onDestroy; the subscriber is live for the
        // whole lifetime of this activity.
        EventBus.getDefault().register(this)
        // The extra is required; start always puts it.
        val url = intent.getStringExtra("openChannelParams")!!
        // If parsing yields null, paramLiveData stays empty and every later lookup falls back to
        // "" or a null channel and token.
        OpenChannelParams.parseJson(url)?.let {

            getViewModel().paramLiveData.value = OutcomesParam(
                channelId = it.paymentCode,
                appPackage = it.appPackage,
                payOrder = it.payReqId,
                bizExt = it.bizExt
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending retry query posted by processOrderState before the activity goes away.
        handler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs one poll of the order and routes the outcome: "OK" sends "0000", while anything else,
     * an empty body or an error goes to processOrderState. The scene string is "1" for onResume
     * and the dialog's positive button, and "2" for a timed retry.
     */
    private fun queryOrderResult(scene: String) {
        // A loading trace is uploaded before every query, retries included.
        AutoTrace.get().upload(
            UnionPayEvents.unionPayPollLoading(
                scene,
                getViewModel().paramLiveData.value?.bizExt?.processToken ?: ""
            )
        )

        // A non-empty prePayToken selects the pre-pay query; a missing bizExt or token uses the
        // plain order query.
        if (getViewModel().paramLiveData.value?.bizExt?.prePayToken.isNullOrEmpty().not()) {
            try {
                var requestTime: Long = System.currentTimeMillis()
                // Each call observes a fresh LiveData tied to this activity's lifecycle, so
                // results stop arriving once the screen is destroyed.
                getViewModel().queryPrePayOutcomes().observe(this) { response ->
                    when (response.status) {
                        Status.SUCCESS -> {
                            // Elapsed time from the request to the result. For example, a request
                            // at 1000 ms answered at 1350 ms uploads "350".
                            val spendTime = System.currentTimeMillis() - requestTime

                            AutoTrace.get().upload(
                                UnionPayEvents.unionPayPollResult(
                                    scene,
                                    spendTime.toString(),
                                    getViewModel().paramLiveData.value?.bizExt?.processToken ?: ""
                                )
                            )

                            // Plain let, not ?.let, so this block runs even when data is null; the
                            // order status wins, and the goods sign status is used only when it is
                            // null or empty.
                            response.data?.status.let {
                                var status = it

                                if (TextUtils.isEmpty(status)) {
                                    status = response.data?.goodsDetail?.goodsSignStatus
                                }

                                // A SUCCESS response without a body is treated as "not yet paid"
                                // and falls through to processOrderState.
                                response.data?.let {

                                    if (status == "OK") {
                                        DradaRelHelper.uploadChannelPayEnd(
                                            DradaRelHelper.buildTraceParams(
                                                order = getViewModel().paramLiveData.value?.bizExt?.partnerOrder
                                                    ?: "",
                                                prePayToken = getViewModel().paramLiveData.value?.bizExt?.prePayToken
                                                    ?: "",
                                                processToken = getViewModel().paramLiveData.value?.bizExt?.processToken
                                                    ?: "",
                                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                                payBizScene = DradaRelHelper.resolveBizScene(
                                                    getViewModel().paramLiveData.value?.bizExt?.contractType
                                                ),
                                                bizResult = BizResult.SUCCESS.value,
                                                bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                                                payType = getViewModel().paramLiveData.value?.channelId
                                                    ?: "",
                                                outputResult = GsonHolder.toJson(
                                                    mutableMapOf<String, String>().apply {
                                                        put(
                                                            "partnerCode",
                                                            getViewModel().paramLiveData.value?.bizExt?.partnerCode
                                                                ?: ""
                                                        )
                                                        put("scene_normal", scene)
                                                    }),
                                                bizErrorMsg = ""
                                            ).also {
                                                PayLogUtil.logEvent("QMFActivity", it)
                                            }
                                        )
                                        // In this branch the trace is uploaded before the success
                                        // broadcast.
                                        sendPayResult("0000")
                                    } else {
                                        processOrderState()
                                    }
                                } ?: processOrderState()
                            }
                        }
                        // A failed query is not fatal; it consumes a polling interval like an
                        // unpaid result.
                        Status.ERROR -> {
                            val spendTime = System.currentTimeMillis() - requestTime
                            AutoTrace.get().upload(
                                UnionPayEvents.unionPayPollResult(
                                    scene,
                                    spendTime.toString(),
                                    getViewModel().paramLiveData.value?.bizExt?.processToken ?: ""
                                )
                            )
                            processOrderState()
                        }
                        // Loading emissions are ignored; the loading dialog shown in onResume
                        // covers this state.
                        Status.LOADING -> {
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception while starting a query closes the screen without a broadcast or
                // trace.
                finish()
            }
        } else {
            try {
                var requestTime: Long = System.currentTimeMillis()
                // Plain order query, judged only by orderStatus rather than a fallback field.
                getViewModel().queryOutcomes().observe(this) { response ->

                    when (response.status) {
                        Status.SUCCESS -> {
                            val spendTime = System.currentTimeMillis() - requestTime
                            AutoTrace.get().upload(
                                UnionPayEvents.unionPayPollResult(
                                    scene,
                                    spendTime.toString(),
                                    getViewModel().paramLiveData.value?.bizExt?.processToken ?: ""
                                )
                            )

                            response.data?.let {
                                if (it.orderStatus == "OK") {
                                    // In this branch the success broadcast goes out before the
                                    // trace upload.
                                    sendPayResult("0000")
                                    DradaRelHelper.uploadChannelPayEnd(
                                        DradaRelHelper.buildTraceParams(
                                            order = getViewModel().paramLiveData.value?.bizExt?.partnerOrder
                                                ?: "",
                                            prePayToken = getViewModel().paramLiveData.value?.bizExt?.prePayToken
                                                ?: "",
                                            processToken = getViewModel().paramLiveData.value?.bizExt?.processToken
                                                ?: "",
                                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                            payBizScene = DradaRelHelper.resolveBizScene(
                                                getViewModel().paramLiveData.value?.bizExt?.contractType
                                            ),
                                            bizResult = BizResult.SUCCESS.value,
                                            bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                                            payType = getViewModel().paramLiveData.value?.channelId
                                                ?: "",
                                            outputResult = GsonHolder.toJson(
                                                mutableMapOf<String, String>().apply {
                                                    put(
                                                        "partnerCode",
                                                        getViewModel().paramLiveData.value?.bizExt?.partnerCode
                                                            ?: ""
                                                    )
                                                    put("scene_normal", scene)
                                                }),
                                            bizErrorMsg = ""
                                        ).also {
                                            PayLogUtil.logEvent("QMFActivity", it)
                                        }
                                    )


                                } else {
                                    // Any status other than "OK", including an empty one, keeps
                                    // polling or moves to confirmation.
                                    processOrderState()
                                }
                            } ?: processOrderState()
                        }
                        Status.ERROR -> {
                            val spendTime = System.currentTimeMillis() - requestTime
                            AutoTrace.get().upload(
                                UnionPayEvents.unionPayPollResult(
                                    scene,
                                    spendTime.toString(),
                                    getViewModel().paramLiveData.value?.bizExt?.processToken ?: ""
                                )
                            )

                            processOrderState()
                        }
                        Status.LOADING -> {
                        }
                    }
                }

            } catch (e: Exception) {
                finish()
            }
        }
    }

    // 还有轮询次数时延迟再查，否则弹确认窗或直接按未确认结果结束
    private fun processOrderState() {
        // The view model owns the retry schedule; each nextInterval call advances it, so intervals
        // run out after a finite number of retries.
        if (getViewModel().hasNextInterval()) {
            val pollInterval = getViewModel().nextInterval()
            // Posted on the main-looper handler so the retry runs on the UI thread; onResume and
            // onDestroy remove it.
            handler.postDelayed({
                queryOrderResult("2")
            }, pollInterval)
        } else {

            // With no retries left, the view model decides between asking the user and giving up
            // at once.
            if (getViewModel().shouldShowConfirmWindow()) {
                // The loading dialog is removed first so it does not sit over the confirm dialog.
                dismissLoadingDialog()
                showConfirmDialog()
            } else {
                // Giving up without asking reports "2001" and a WARN trace with code 0010, the
                // same outcome as the dialog's negative button.
                finish()
                sendPayResult("2001")
                DradaRelHelper.uploadChannelPayEnd(
                    DradaRelHelper.buildTraceParams(
                        order = getViewModel().paramLiveData.value?.bizExt?.partnerOrder
                            ?: "",
                        prePayToken = getViewModel().paramLiveData.value?.bizExt?.prePayToken ?: "",
                        processToken = getViewModel().paramLiveData.value?.bizExt?.processToken
                            ?: "",
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = DradaRelHelper.resolveBizScene(
                            getViewModel().paramLiveData.value?.bizExt?.contractType
                        ),
                        bizResult = BizResult.WARN.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                        payType = getViewModel().paramLiveData.value?.channelId ?: "",
                        bizErrorMsg = ChannelResultStatusCodes.CODE_04_000_0010.desc
                    ).also {
                        PayLogUtil.logEvent("QMFActivity", it)
                    }
                )
            }
        }
    }

    /**
     * Sends the status ("0000" for paid, "2001" otherwise) together with the process token, so the
     * listener can match it to its payment.
     */
    private fun sendPayResult(status: String) {
        val intentFilter = Intent("wechat_pay_mini_program").apply {
            putExtra("extra_wechat_pay", status)
            putExtra(
                "key_process_token",
                getViewModel().paramLiveData.value?.bizExt?.processToken ?: ""
            )
        }
        // A local broadcast reaches only receivers registered inside this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentFilter)
    }


    /**
     * 展示确认弹窗
     */
    private fun showConfirmDialog() {

        // The dialog is built once and reused while cached; dismissDialog drops it so the next
        // call builds it again.
        if (dialog == null) {

            dialog = PayDialogs.showSimpleDialog(
                activity = this,
                message = getString(R.string.qmf_confirm_payment_done_or_not),
                negativeText = getString(R.string.pay_result_expand_fail),
                positiveText = getString(R.string.pay_result_expand_success)
            ) { _: DialogInterface, which: Int ->
                getViewModel().setUserConfirmed(true)
                // Any button records that the user confirmed and closes the dialog before acting
                // on the choice.
                dismissDialog()
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        AutoTrace.get().upload(
                            UnionPayEvents.unionPayConfirmDialogButton(
                                getViewModel().paramLiveData.value?.channelId ?: "",
                                "1",
                                getViewModel().paramLiveData.value?.bizExt?.processToken ?: ""
                            )
                        )
                        // "Paid" triggers one more query with scene "1"; if it still is not "OK",
                        // processOrderState decides again.
                        queryOrderResult("1")
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        AutoTrace.get().upload(
                            UnionPayEvents.unionPayConfirmDialogButton(
                                getViewModel().paramLiveData.value?.channelId ?: "",
                                "0",
                                getViewModel().paramLiveData.value?.bizExt?.processToken ?: ""
                            )
                        )
                        // "Not paid" ends the flow the same way as running out of retries: finish,
                        // broadcast "2001", and trace a WARN with code 0010.
                        finish()
                        sendPayResult("2001")
                        DradaRelHelper.uploadChannelPayEnd(
                            DradaRelHelper.buildTraceParams(
                                order = getViewModel().paramLiveData.value?.bizExt?.partnerOrder ?: "",
                                prePayToken = getViewModel().paramLiveData.value?.bizExt?.prePayToken ?: "",
                                processToken = getViewModel().paramLiveData.value?.bizExt?.processToken ?: "",
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payBizScene = DradaRelHelper.resolveBizScene(
                                    getViewModel().paramLiveData.value?.bizExt?.contractType
                                ),
                                bizResult = BizResult.WARN.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                payType = getViewModel().paramLiveData.value?.channelId ?: "",
                                bizErrorMsg = ChannelResultStatusCodes.CODE_04_000_0010.desc
                            ).also {
                                PayLogUtil.logEvent("QMFActivity", it)
                            }
                        )
                    }
                }
            }
        }

        dialog?.apply {
            // isFinishing here is the activity's flag and isShowing the dialog's, so nothing is
            // shown on a closing screen or shown twice.
            if (!isFinishing && !isShowing) {
                AutoTrace.get().upload(
                    UnionPayEvents.unionPayConfirmDialog(
                        getViewModel().paramLiveData.value?.channelId ?: "",
                        getViewModel().paramLiveData.value?.bizExt?.processToken ?: ""
                    )
                )
                show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // isFirstFlag comes from the base class; polling starts only on a later resume while
        // confirmation is still needed.
        if (isFirstFlag.not() && needsConfirm) {
            showLoadingDialog(
                R.string.qmf_confirm_payment_result,
                cancelListener = { finish() }
            )
            // Clearing pending retries keeps a new round from running alongside an old one.
            handler.removeCallbacksAndMessages(null)
            queryOrderResult("1")
        }
    }

    override fun onPause() {
        super.onPause()
        // Both dialogs close whenever the screen leaves the foreground; the next onResume rebuilds
        // the state with a fresh query.
        dismissLoadingDialog()
        dismissDialog()
    }
}
