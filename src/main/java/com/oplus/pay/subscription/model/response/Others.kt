/*
 * Wraps the nullable list of "others" menu entries in a response.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class Others(var othersMenuList: List<OthersMenuItem>?){
    companion object {
        @Keep
        @Transient
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
