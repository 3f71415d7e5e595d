/*
 * Observes the password and fingerprint status result and passes it to the observer for handling.
 * It then reports the quick-pay status, code and message, sending an empty string for any of them
 * that is null.
 */
package com.oplus.pay.subscription.observer

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse

internal class QuickPayStatusObserver<T>(
    private val observer: SubscriptionObserver,
    private val activity: FragmentActivity
) : Observer<T> {
    override fun onChanged(t: T) {
        val it = t as Resource<PassAndFingerStatusResponse>
        observer.handlePassStatusEntry(activity, it)
        observer.viewModel.reportQuickPayStatus(
            it.data?.quickPayStatus ?: "",
            it.code ?: "",
            it.message ?: ""
        )
    }
}
