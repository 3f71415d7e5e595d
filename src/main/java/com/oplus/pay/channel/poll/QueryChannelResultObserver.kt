/*
 * Runs one delayed batch query of channel pay status and relays the outcome through a
 * MediatorLiveData, showing a non-cancellable progress dialog when some order has already been
 * paid. batchQueryChannelPayResult posts a task on a main-looper handler after a configured delay.
 * That task starts queryBatchStatus and observes it with the activity as owner. On a success with
 * a paid item, it shows the dialog, waits 2 seconds, then sets isShowDialog from activityResumed
 * and publishes. activityResumed comes from a lifecycle observer added in init, and
 * dismissLoading, which StartQueryResultCallback and onDestroy also call, resets the shared dialog
 * fields.
 */
package com.oplus.pay.channel.poll

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import app.dialog2.PayDialogs
import app.livedata.EmptyLiveData
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.outcomes.BatchQueryChannelStatusParam
import com.oplus.pay.outcomes.ChannelQueryReq
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.model.BatchQueryChannelStatusResponse
import observer.QueryResultObserver
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 * The activity is held through a SoftReference, so each use re-reads it and quietly skips its work
 * once the reference has been cleared.
 */
class QueryChannelResultObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val payType: String
) : QueryResultObserver {

    /**
     * Millisecond time of the last show, reset to 0 by dismissLoading; in this class it is only
     * written and logged.
     */
    private var dialogShownTime: Long = 0
    private var loadingDialog: Dialog? = null
    /**
     * True between onResume and onPause; the 2-second task reads it to decide whether to close the
     * dialog here or leave it for the caller.
     */
    private var activityResumed: Boolean = false

    /**
     * Built on first use without locking; its tasks run on the main looper, where observe and the
     * dialog calls are made.
     */
    private val handler: Handler by lazy(LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }

    /**
     * Registered only if the activity is still reachable at construction; otherwise
     * activityResumed stays false and every delayed success keeps isShowDialog true.
     */
    init {
        activityRef.get()?.lifecycle?.addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {

                }

                override fun onResume(owner: LifecycleOwner) {
                    activityResumed = true
                    PayLogUtil.logInfoWithTag("QueryChannelResultObserver", "Activity onResume, isActivityResumed=true")
                }

                override fun onPause(owner: LifecycleOwner) {
                    activityResumed = false
                    PayLogUtil.logInfoWithTag("QueryChannelResultObserver", "Activity onPause, isActivityResumed=false")
                }

                override fun onStop(owner: LifecycleOwner) {

                }

                override fun onDestroy(owner: LifecycleOwner) {

                }

                override fun onCreate(owner: LifecycleOwner) {

                }
            })
    }

    /**
     * Returns early for a finishing activity or an already showing dialog, so repeated success
     * emissions do not stack dialogs; since it cannot be cancelled, it closes only through
     * dismissLoading.
     */
    private fun showLoadingDialog() {
        val activity = activityRef.get()
        if (activity?.isFinishing == true) {
            return
        }

        activityRef.get()?.let {
            if (loadingDialog?.isShowing == true) {
                return
            }
            // The first also stores the result even when it is null, replacing any earlier dialog
            // reference before the chain configures and shows it.
            PayDialogs.showProgressDialog(it, R.string.qmf_confirm_payment_result)
                .also { dialog -> loadingDialog = dialog }
                ?.apply {
                    setCanceledOnTouchOutside(false)
                    setCancelable(false)
                }
                ?.also { dialog ->
                    dialog.show()
                    dialogShownTime = System.currentTimeMillis()
                    PayLogUtil.logInfoWithTag("QueryChannelResultObserver", "showLoadingDialog: dialog shown successfully, timestamp=$dialogShownTime")
                }
        }
    }

    /**
     * Can be called repeatedly: a null or hidden dialog is just dropped and both fields reset.
     */
    internal fun dismissLoading() {
        loadingDialog?.apply {
            if (isShowing) {
                dismiss()
                PayLogUtil.logInfoWithTag("QueryChannelResultObserver", "dismissLoading: dialog dismissed")
            }
        }
        loadingDialog = null
        dialogShownTime = 0
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * When called, closes the dialog and clears every task pending on this handler, both the
     * initial delayed query and any 2-second follow-up, so nothing is published afterwards.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        PayLogUtil.logInfoWithTag("QueryChannelResultObserver", "dismissLoading:onDestroy")
        dismissLoading()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * A null param returns an EmptyLiveData instead of starting a request.
     */
    fun queryBatchStatus(batchParam: BatchQueryChannelStatusParam?): LiveData<Resource<BatchQueryChannelStatusResponse>> {
        return batchParam?.let {
            OutcomesHelper.queryBatchChannelStatus(batchParam) as LiveData<Resource<BatchQueryChannelStatusResponse>>
        } ?: EmptyLiveData.create(null)
    }

    /**
     * Returns the MediatorLiveData at once; it is filled only from the delayed task and gets no
     * value if the activity is gone when the delay ends.
     */
    fun batchQueryChannelPayResult(
        queryReqItems: List<ChannelQueryReq>,
        countryCode: String
    ): LiveData<Resource<BatchQueryChannelStatusResponse>> {
        val config = ConfigHelper.getChannelQueryConfig(countryCode, payType)
        // A missing config, a missing queryTime or "0" all fall back to "900"; for example "3000"
        // waits 3000 ms, while "0" waits 900 ms.
        val queryTime = config?.queryTime?.let {
            it.takeIf { it != "0" }
        } ?: ("900")

        val time = queryTime.toLong()
        PayLogUtil.logInfoWithTag("QueryChannelResultObserver", "batchQueryChannelPayResult config info:$config, queryTime:$time")

        val batchParam = BatchQueryChannelStatusParam(queryReqItems, countryCode)
        val batchPayResult = MediatorLiveData<Resource<BatchQueryChannelStatusResponse>>()

        handler.postDelayed({
            val batchResult = queryBatchStatus(batchParam)
            // Skips observing when the activity has been cleared, even though the query has
            // already been issued.
            val activity = activityRef.get() as? LifecycleOwner ?: return@postDelayed
            batchResult.observe(activity) { resource: Resource<BatchQueryChannelStatusResponse> ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        // True when at least one item reports channelStatus true; a null response
                        // or item list counts as false.
                        val hasSuccessOrder = resource.data?.queryRespItems?.any { item -> item.channelStatus == true } ?: false
                        PayLogUtil.logInfoWithTag("QueryChannelResultObserver", "batchQueryChannelPayResult SUCCESS, hasSuccessOrder:$hasSuccessOrder")
                        if (hasSuccessOrder) {
                            showLoadingDialog()
                            // 延迟2秒后再下发结果
                            handler.postDelayed({
                                // The resumed state is read when the task runs, not when it was
                                // posted, so leaving the app during the 2 seconds keeps the dialog
                                // up with isShowDialog true.
                                if (activityResumed) {
                                    // Activity仍在前台，收起弹窗
                                    dismissLoading()
                                    resource.data?.isShowDialog = false
                                    PayLogUtil.logInfoWithTag("QueryChannelResultObserver", "batchQueryChannelPayResult: dialog dismissed normally, isActivityResumed=true")
                                } else {
                                    // Activity已进入后台，不收起弹窗，交给外层处理
                                    resource.data?.isShowDialog = true
                                    PayLogUtil.logWarnWithTag("QueryChannelResultObserver", "batchQueryChannelPayResult: dialog not dismissed, isActivityResumed=false")
                                }
                                // Publishes the same resource object, with isShowDialog changed in
                                // place.
                                batchPayResult.value = resource
                            }, 2000L)
                        } else {
                            // With no paid item the result goes out at once and no dialog is
                            // shown.
                            resource.data?.isShowDialog = false
                            batchPayResult.value = resource
                        }
                    }
                    Status.ERROR -> {
                        PayLogUtil.logErrorWithTag("QueryChannelResultObserver", "batchQueryChannelPayResult ERROR and notifyPayResult Fail")
                        // Errors never show the dialog, so isShowDialog is always false here.
                        resource.data?.isShowDialog = false
                        batchPayResult.value = resource
                    }
                    else -> {}
                }
            }
        }, time)
        return batchPayResult
    }
}
