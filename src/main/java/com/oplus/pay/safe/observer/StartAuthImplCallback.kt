/*
 * Filters a start-setting result by status before handing it to the optional update function.
 * Success passes the resource through and error passes null. Any other status, including a null
 * resource, is ignored.
 */
package com.oplus.pay.safe.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PassStartSettingResponse

internal class StartAuthImplCallback(
    private val updateStartAuthPaymentPassFunc: ((Resource<PassStartSettingResponse>?) -> Unit)?
) : (Resource<PassStartSettingResponse>?) -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(it: Resource<PassStartSettingResponse>?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(it),
                this,
                changeQuickRedirect,
                false,
                9895,
                arrayOf<Class<*>>(Resource::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A null resource gives a null status and falls to the else branch, so the update function
        // is not called at all, unlike with ERROR.
        when (it?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "startPaymentPassAuth#SUCCESS")
                updateStartAuthPaymentPassFunc?.invoke(it)
            }

            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "startPaymentPassAuth#ERROR")
                // The update function therefore gets only null for a failure, and the error
                // details of the resource are not passed on from here.
                updateStartAuthPaymentPassFunc?.invoke(null)
            }

            else -> {
                // no operation
            }
        }
    }
}
