// Stand-in for the Douyin pay SDK's second context holder (com.ss.android.dypay, not served), read by
// the image cache; set when a DyPay is made.
package com.ss.android.dypay.base

import android.content.Context
import java.lang.ref.WeakReference

object d_2 {
    @JvmField
    var a: WeakReference<Context>? = null
}
