/*
 * Turns the Resource<String> from the sign query into the next step, logging each terminal status
 * under the UnionPayObserver tag. SUCCESS reports the elapsed time as success, starts the channel
 * with the view model's current payStatus and finishes the activity. ERROR reports the elapsed
 * time as failure and defers to the observer's polling-result handling for the stored owner. Other
 * statuses are ignored.
 */
package com.oplus.pay.channel.cn.unipay.observer

import androidx.lifecycle.LifecycleOwner
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.StatResultId

/**
 * Handles the sign query result.
 */
class QuerySignResultAction constructor(
    private val startTime: Long,
    private val observer: UnionPayObserver,
    private val scene: String,
    private val owner: LifecycleOwner
) : Function1<Resource<String>, Unit> {

    override fun invoke(it: Resource<String>) {
        if (PatchProxy.proxy(
                arrayOf(it),
                this,
                changeQuickRedirect,
                false,
                3405,
                arrayOf(Resource::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        when (it.status) {
            Status.SUCCESS -> {
                // The tag is UnionPayObserver's simple name, so these lines appear under the
                // observer's tag rather than this action's.
                PayLogUtil.logInfoWithTag(
                    UnionPayObserver::class.java.simpleName,
                    "querySignResult#SUCCESS"
                )
                // Duration is now minus the startTime given at construction. For example, a start
                // of 5000 and a current time of 5800 report 800.
                val costDuration = System.currentTimeMillis() - startTime
                observer.viewModel.reportDuration(
                    observer.openChannelParams,
                    scene,
                    StatResultId.SUCCESS.value,
                    costDuration
                )
                // payStatus is read at this moment, not captured when the action was built.
                observer.viewModel.startChannel(observer.viewModel.payStatus.value)
                // When the activity has already been reclaimed, finish is skipped, but the channel
                // has still been started.
                observer.activityRef.get()?.finish()
            }
            Status.ERROR -> {
                PayLogUtil.logErrorWithTag(
                    UnionPayObserver::class.java.simpleName,
                    "querySignResult#ERROR"
                )
                // Failure timing uses the same startTime, so success and failure durations are
                // directly comparable for a given scene.
                val costDuration = System.currentTimeMillis() - startTime
                observer.viewModel.reportDuration(
                    observer.openChannelParams,
                    scene,
                    StatResultId.FAIL.value,
                    costDuration
                )
                // No retry happens here. The observer decides what follows, using the owner passed
                // at construction.
                observer.handlePollingResultFor(owner)
            }
            else -> {}
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
