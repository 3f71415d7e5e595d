/*
 * Describes a protocol entry by its category name, link, version and content, each nullable and
 * read-only after construction.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class FunctionProtocol(
    /**
     * 协议类型名称
     */
    val categoryName: String? = null,
    /**
     *  协议链接
     */
    val indexUrl: String? = null,
    /**
     * 协议版本号
     */
    val contentVersion: String? = null,
    /**
     * 内容
     */
    val glossaryContent: String? = null

)
