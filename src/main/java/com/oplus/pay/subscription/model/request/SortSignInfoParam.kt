/*
 * Holds a country code, a process token and a list of SortSignInfo bind-id entries; the type also
 * allows an empty list.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class SortSignInfoParam(
    val countryCode:String,
    val processToken: String,
    val sortSignInfoList: List<SortSignInfo>
){
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }
}
