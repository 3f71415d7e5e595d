/*
 * Carries what the launcher needs to open a mini program; the channel code it must match is
 * reachable only through getChannelCode.
 */
package app.pay.miniprogram

import com.oplus.pay.biz.model.BizExt

data class MiniProgramPayRequest(
    val payChannel: String,
    val payData: String,
    val payType: String,
    val payRequestId: String,
    val bizExt: BizExt
) {
    companion object {
        private val CHANNEL_CODE = "01"

        fun getChannelCode(): String {
            return CHANNEL_CODE
        }
    }
}
