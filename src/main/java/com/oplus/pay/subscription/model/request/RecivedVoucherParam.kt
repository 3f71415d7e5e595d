/*
 * Serializable holder of VIP and game config ids, a partner code and a process token, so one
 * instance can be written whole to Java object streams.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import java.io.Serializable

@Keep
class RecivedVoucherParam constructor(
    val vipConfigId: String,
    val gameConfigId: String,
    val partnerCode: String,
    val processToken: String
):Serializable {
    /**
     * Companion fields compile to static fields, and Java serialization skips static fields, so
     * changeQuickRedirect is never part of the serialized form.
     */
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }

}
