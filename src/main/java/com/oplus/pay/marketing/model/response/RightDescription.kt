/*
 * Describes a text with an action label and two nullable link details, a primary one and a default
 * one.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Java serialization of an instance also needs any non-null LinkDetail value to be serializable.
 */
@Keep
data class RightDescription(
    /**
     * 文本
     */
    val text: String?,
    /**
     * 操作描述
     */
    val actionText: String?,
    /**
     * 跳转信息
     */
    val linkDetail: LinkDetail?,
    /**
     * 默认跳转信息
     */
    val defaultLinkDetail: LinkDetail?,

) : Serializable
