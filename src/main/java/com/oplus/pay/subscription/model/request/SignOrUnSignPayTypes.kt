/*
 * Holds a nullable process token, a country and the business extension;
 * SignOrUnSignPayTypesRequest copies only the token and the country into its signed request.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class SignOrUnSignPayTypes constructor(
    var processToken: String?,
    var country: String,
    bizExt: BizExt,
) : BaseBizParam(bizExt){

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }

}
