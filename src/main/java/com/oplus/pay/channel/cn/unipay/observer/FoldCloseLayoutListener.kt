/*
 * Runs on each global layout pass and compares the display state saved in the view model's
 * confirmWindow with the current isDisplayZero() result. When the two differ, it cancels the
 * channel package download and finishes the activity. If the soft-referenced activity has been
 * collected, it does nothing.
 */
package com.oplus.pay.channel.cn.unipay.observer

import android.app.Activity
import android.view.ViewTreeObserver
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionPayViewModel
import java.lang.ref.SoftReference

class FoldCloseLayoutListener(private val activityRef: SoftReference<Activity>,
                              private val viewModel: UnionPayViewModel,
                              private val channelPkg: String
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        activityRef.get()?.apply {
            // Cancel the download and close the page once the display state has changed
            val confirmWindow = viewModel.confirmWindow.value
            // A null confirmWindow means no state has been saved yet, so nothing happens. For
            // example, a saved true against a current false triggers the close.
            if (confirmWindow != null
                    && confirmWindow != viewModel.isDisplayZero()) {
                PayLogUtil.logInfoWithTag("ViewGlobalLayoutListener", " fold close finish")
                viewModel.downloadApi.value?.cancel(channelPkg)
                activityRef.get()?.finish()
            }
        }
    }
}
