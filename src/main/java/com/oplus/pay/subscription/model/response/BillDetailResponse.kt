/*
 * Holds the detail lookup result for a bill: a list of links with their display text, a prompt for
 * the user, an error message and a status description. All five fields are nullable and fixed at
 * construction.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class BillDetailResponse {

    /**
     * 展示链接列表
     */
    val linkInfoList: List<LinkDetail>?

    /**
     * 提示用户的文案信息
     */
    val userPromptMessage: String?

    /**
     * 错误信息
     */
    val errorMessage: String?

    /**
     * 交易状态描述
     */
    val transactionStatusDesc: String?

    /**
     * 链接展示文案
     */
    val linkDisplayText: String?

    constructor(
        linkInfoList: List<LinkDetail>?, userPromptMessage: String?,
        errorMessage: String?, transactionStatusDesc: String?, linkDisplayText: String?)
    {
        // The list is stored as passed in, with no copy made.
        this.linkInfoList = linkInfoList
        this.userPromptMessage = userPromptMessage
        this.errorMessage = errorMessage
        this.transactionStatusDesc = transactionStatusDesc
        this.linkDisplayText = linkDisplayText
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
