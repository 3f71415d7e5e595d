/*
 * Holds the recharge popup's text, all nullable: a title, a body, a dropdown label with its
 * entries, and two button labels.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class RechargePopupContent(

    /**
     * 标题
     */
    val title: String?,
    /**
     * 正文
     */
    val detail: String?,
    /**
     * 下拉列表
     */
    val linkName: String?,
    /**
     * 下拉列表内容
     */
    var linkList: List<String>?,
    /**
     * 取消按钮名称
     */
    val cancelButton: String?,
    /**
     * 继续支付按钮名称
     */
    val continuePayButton: String?,
)
