/*
 * Wraps a broadcast receiver that turns a pay-result intent into a call of (processToken, order or
 * contract number, outcome code). The callback is held only through a SoftReference, so once it is
 * cleared, received results are dropped silently. The receiver is created once, together with the
 * manager, and exposed as receiver.
 */
package com.oplus.pay.trade.usecase

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesParam
import java.lang.ref.SoftReference

class PayResultBroadCastMgr(onReceiveResult: SoftReference<(String?, String?, OutcomesCode?) -> Unit>) {
    companion object {
        @Keep
        @JvmStatic
        @Suppress("ChangeQuickRedirect")
        @SuppressLint("StaticFieldLeak")
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }


    class PayResultBroadCast(private val onReceiveResult: SoftReference<(String?, String?, OutcomesCode?) -> Unit>) :
        BroadcastReceiver() {
        companion object {
            @Keep
            @JvmStatic
            @Suppress("ChangeQuickRedirect")
            @SuppressLint("StaticFieldLeak")
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            // A handled proxy call skips all intent parsing.
            if (PatchProxy.proxy(
                    arrayOf(context, intent),
                    this,
                    changeQuickRedirect,
                    false,
                    18953,
                    arrayOf(Context::class.java, Intent::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            // A null intent is ignored and the callback is not invoked.
            intent?.apply {
                // Safe casts turn a missing extra, or one of another type, into null instead of
                // throwing.
                val outcomesParam = getSerializableExtra("com.oplus.pay.extra.outcomes") as? OutcomesParam
                val outcomeResult = getSerializableExtra("com.oplus.pay.extra.outcomes.result").let {
                    if (it is OutcomesCode) {
                        it
                    } else {
                        null
                    }
                }
                var contractCode =
                    getStringExtra("com.oplus.pay.extra.contract.code")
                val orderPartnerNo = outcomesParam?.bizExt?.partnerOrder
                // Example: partner order '' with contract code 'C1' keeps 'C1'. Partner order 'P1'
                // replaces any contract code. If both are empty, the partner order itself is
                // passed on, and it may be null.
                if (!TextUtils.isEmpty(orderPartnerNo) || TextUtils.isEmpty(contractCode)) {
                    // the partner order number wins unless it is empty and a contract code is present
                    contractCode = orderPartnerNo
                }
                // If the SoftReference was cleared, get() returns null and the result is not
                // delivered.
                onReceiveResult.get()?.invoke(
                    outcomesParam?.bizExt?.processToken,
                    contractCode,
                    outcomeResult
                )
            }
        }


    }

    val receiver: PayResultBroadCast = PayResultBroadCast(onReceiveResult)

}
