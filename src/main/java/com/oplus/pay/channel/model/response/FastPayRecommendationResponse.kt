package com.oplus.pay.channel.model.response

import androidx.annotation.Keep

/**
 * 免密信息弹窗扩展字段
 */
@Keep
data class FastPayRecommendationResponse(
        /**
         * 弹窗信息
         */
        val popupWindow: PopupWindow?,
        /**
         * 底部文字
         */
        val bottomText: String?,
        /**
         * 类型
         */
        val type: String?
)
