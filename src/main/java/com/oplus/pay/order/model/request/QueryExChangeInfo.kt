/*
 * Passes bizExt to BaseBizParam and carries a nullable list of CurrencyInfo. The class does no
 * checking, so null and empty lists are both accepted.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
public class QueryExChangeInfo(
    public final val exchangeCurrencyList: List<CurrencyInfo>?,
    bizExt: BizExt,
) : BaseBizParam(bizExt) {
    public companion object {
        @JvmField
        public var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
