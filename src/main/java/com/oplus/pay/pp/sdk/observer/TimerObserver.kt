/*
 * Checks request frequency when its lifecycle owner is created. onCreate reads the elapsed seconds
 * from CoinItem.getPassingSeconds, called with TAG, and stores one Resource in the result holder:
 * an error carrying CODE_1011 for a recent request, or complete otherwise. Callers read the
 * outcome through getResult.
 */
package com.oplus.pay.pp.sdk.observer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.d0_2
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.outcomes.OutcomesCode
import frequency.CoinItem

class TimerObserver : DefaultLifecycleObserver {
    /**
     * Stays unset until onCreate runs, so a caller must register the observer and then watch this
     * holder for the answer.
     */
    private val result: d0_2<Resource<Any>> = d0_2()

    private fun updateResult(resource: Resource<Any>) {
        // If a patch installed through changeQuickRedirect supports this method, the patch runs
        // instead and the body is skipped; every method in these observers starts with the same
        // guard.
        if (PatchProxy.proxy(arrayOf<Any>(resource), this, changeQuickRedirect, false, 8441, arrayOf<Class<*>>(Resource::class.java), Void.TYPE).isSupported) {
            return
        }
        result.value = resource
    }

    fun getResult(): d0_2<Resource<Any>> {
        return result
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (PatchProxy.proxy(arrayOf<Any>(owner), this, changeQuickRedirect, false, 8442, arrayOf<Class<*>>(LifecycleOwner::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onCreate(owner)
        PayLogUtil.info(TAG, "TimerObserver onCreate - checking request frequency")
        val passTime = CoinItem.getPassingSeconds(TAG)
        PayLogUtil.debug(TAG, "Request passing time: " + passTime + " seconds")
        // A request made within 1800 seconds of the previous one is rejected
        if (1 <= passTime && passTime < 1800) {
            PayLogUtil.debug(TAG, "frequent request，time less than 1799,pass time = " + passTime + " ")
            PayLogUtil.info(TAG, "TimerObserver FAILED - frequent request detected, blocking request")
            updateResult(Resource.error(OutcomesCode.CODE_1011.code.toString(), OutcomesCode.CODE_1011.msg))
            return
        }
        PayLogUtil.info(TAG, "TimerObserver SUCCESS - request frequency check passed")
        updateResult(Resource.complete())
    }

    companion object {
        private const val TAG = "TimerObserver"

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
