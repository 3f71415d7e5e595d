/*
 * Holds the text and tracking fields of a marketing dialog. parse builds one from a JSON string,
 * using Gson with PopupboxContentTypeToken to get the target type.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import com.oplus.pay.basic.PayLogUtil
import json.GsonHolder

/**
 * 营销Dialog内容
 *
 * @property desc        描述内容
 * @property title       标题
 * @property openButton  打开按钮文案
 * @property closeButton 关闭按钮文案
 */
@Keep
data class PopupboxContent(
    val closeButton: String?,
    val desc: String?,
    val openButton: String?,
    val paymentCode: String?,
    val title: String?,
    val trackId: String?,
) {

    companion object {

        /**
         * Returns null for null or empty input and for any parse failure, so callers must handle
         * null; malformed JSON is logged at debug level, not thrown.
         */
        fun parse(content: String?): PopupboxContent? {
            if (content.isNullOrEmpty()) {
                return null
            }
            try {
                val type = PopupboxContentTypeToken().type
                try {
                    return GsonHolder.gson().fromJson(content, type)
                }catch (e:Exception){
                    PayLogUtil.d(e.message)
                }
            } catch (e: Exception) {
                PayLogUtil.e("PopupboxContent", "fromJson error: ${e.message}")
            }
            return null
        }

    }

}
