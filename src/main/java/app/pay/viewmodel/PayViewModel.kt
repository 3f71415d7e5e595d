/*
 * Exposes two payment actions to the UI: starting a payment channel and loading a payment result.
 * Each is a thin pass-through to PayEntry behind a Robust patch check. The ViewModel keeps no
 * state of its own, and every call is forwarded with its arguments unchanged.
 */
package app.pay.viewmodel

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.pay.service.PayEntry
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.OrderInfo

/**
 * 支付ViewModel：
 * 1. 加载支付结果；
 * 2. 发起支付渠道。
 */
class PayViewModel : ViewModel() {

    /** 拉起对应支付渠道 */
    fun launchPay(
        activity: ComponentActivity,
        paymentCode: String?,
        paymentScene: String?,
        info: OrderInfo?,
        extraData: String? = null,
        extraFlag: Boolean = false
    ): Boolean {
        // extraFlag enters the argument array as a byte, 1 for true and 0 for false, while the
        // declared parameter type is primitive boolean.
        val currentPatch =
            PatchProxy.proxy(
                arrayOf<Any?>(
                    activity,
                    paymentCode,
                    paymentScene,
                    info,
                    extraData,
                    (if (extraFlag) 1 else 0).toByte()
                ),
                this,
                changeQuickRedirect,
                false,
                4829,
                arrayOf<Class<*>>(
                    ComponentActivity::class.java,
                    String::class.java,
                    String::class.java,
                    OrderInfo::class.java,
                    String::class.java,
                    java.lang.Boolean.TYPE
                ),
                java.lang.Boolean.TYPE
            )
        if (currentPatch.isSupported) {
            return currentPatch.result as Boolean
        }
        // The Boolean from PayEntry.pay is returned unchanged. The nullable code, scene and info
        // are forwarded without checks, and by default extraData is null and extraFlag is false.
        return PayEntry.pay(
            activity,
            paymentCode,
            paymentScene,
            info,
            extraData,
            extraFlag
        )
    }

    /** 加载支付结果 */
    fun loadPayResult(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        val currentPatch =
            PatchProxy.proxy(
                arrayOf<Any?>(activity, orderInfo),
                this,
                changeQuickRedirect,
                false,
                4828,
                arrayOf<Class<*>>(Activity::class.java, OrderInfo::class.java),
                LiveData::class.java
            )
        // The patch result is cast unchecked to LiveData of Resource of String.
        if (currentPatch.isSupported) {
            @Suppress("UNCHECKED_CAST")
            return currentPatch.result as LiveData<Resource<String>>
        }
        // Returns PayEntry's LiveData directly, so observers see whatever that source emits.
        return PayEntry.payAsLiveData(activity, orderInfo)
    }

    companion object {
        /** Robust 补丁入口 */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
