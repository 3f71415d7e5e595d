// Stand-in for the Douyin pay SDK's context holder (com.ss.android.dypay, not served); set when a
// DyPay is made.
package com.ss.android.dypay.base

import android.content.Context
import java.lang.ref.WeakReference

object DyPayBase {
    @JvmField
    var contextRef: WeakReference<Context>? = null
}
