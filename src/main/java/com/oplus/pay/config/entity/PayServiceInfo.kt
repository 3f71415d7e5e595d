package com.oplus.pay.config.entity

import androidx.annotation.Keep

/**
 * 服务中心配置信息
 * @param telDesc 电话说明
 * @param telContent 电话内容
 * @param emailDesc 邮箱说明
 * @param emailContent 邮箱内容
 * @param userGuide 是否有使用指导文案
 * @param guideUrl 使用指南跳转地址
 */
@Keep
data class PayServiceInfo(
    val telDesc: String = "",
    val telContent: String = "",
    val emailDesc: String = "",
    val emailContent: String = "",
    val userGuide: Boolean = false,
    val guideUrl: String = "",
    val appId: String = "",
    val appKey: String = ""
)
