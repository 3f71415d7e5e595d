/*
 * Handles the return from Alipay by reading the URI's last path segment to pick a parser, turning
 * that segment's query parameters into a local broadcast, and then closing the activity. Each
 * parser ends in sendSignResult, which chooses the success or failure action, attaches the
 * agreement number, trade number, segment and raw result code as extras, and calls finish in a
 * finally block. Receivers elsewhere tell the two outcomes apart only by the action string.
 */
package com.oplus.pay.channel.cn.ali.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.ui.BaseActivity

internal class AliPayCallbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent?.data
        if (uri != null) {
            val lastPathSegment = uri.lastPathSegment
            // Only the "aliautorenew" and "alipaysetting" segments are parsed, and the comparison
            // is exact and case-sensitive.
            if (ALI_PAY_AUTO_RENEW == lastPathSegment) {
                handleAutoRenewResult(uri, lastPathSegment)
            } else if (ALI_PAY_SETTING == lastPathSegment) {
                handleAlipaySettingResult(uri, lastPathSegment)
            }
        } else {
            // With no URI there is nothing to parse, so a failure broadcast goes out with every
            // extra null.
            sendSignResult(false, null, null, null, null)
            finish()
        }
    }

    private fun handleAutoRenewResult(uri: Uri, lastPathSegment: String?) {
        PayLogUtil.logInfo("uri=$uri")
        val agreementNo = uri.getQueryParameter("external_agreement_no")
        val tradeNo = uri.getQueryParameter("out_trade_no")
        val resultCode = uri.getQueryParameter("msg")
        // The success check is case-sensitive: msg=Success gives the success action, while
        // msg=success or msg=Cancel gives the failure action and passes that string along as the
        // result code.
        if (resultCode == "Success" || resultCode == null) {// 返回参数为空时也按成功处理
            sendSignResult(true, agreementNo, tradeNo, lastPathSegment, resultCode)
        } else {
            sendSignResult(false, agreementNo, tradeNo, lastPathSegment, resultCode)
        }
    }

    private fun handleAlipaySettingResult(uri: Uri, lastPathSegment: String?) {
        PayLogUtil.logInfo("uri=$uri")
        val resultCode = uri.getQueryParameter("is_success")
        // Matching ignores case, so "t" and "T" both count as success; agreement and trade numbers
        // are not part of this result and are sent as null.
        when {
            "F".equals(resultCode, true) -> {
                sendSignResult(false, null, null, lastPathSegment, resultCode)
            }
            "T".equals(resultCode, true) -> {
                sendSignResult(true, null, null, lastPathSegment, resultCode)
            }
        }
    }

    private fun sendSignResult(isSuccess: Boolean, agreementNo: String?, tradeNo: String?, lastPathSegment: String?, resultCode: String?) {
        PayLogUtil.logInfo("sign result : success=$isSuccess")
        // Both actions carry the same four extras, and only the action decides which registered
        // receiver fires.
        val intentAction = if (isSuccess) ALI_PAY_SIGN_SUCCESS else ALI_PAY_SIGN_FAIL
        try {
            val intent = Intent(intentAction).apply {
                putExtra(EXTRA_ALI_PAY_AGREEMENT_NO, agreementNo)
                putExtra(EXTRA_ALI_PAY_TRADE_NO, tradeNo)
                putExtra(EXTRA_ALI_PAY_LAST_PATH_SEGMENT, lastPathSegment)
                putExtra(EXTRA_ALI_PAY_RESULT_CODE, resultCode)
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        } finally {
            finish()
        }
    }

    companion object {
        private const val ALI_PAY_AUTO_RENEW = "aliautorenew"
        private const val ALI_PAY_SETTING = "alipaysetting"
        private const val ALI_PAY_SIGN_SUCCESS = "ali_pay_sign_success"
        private const val ALI_PAY_SIGN_FAIL = "ali_pay_sign_fail"
        private const val EXTRA_ALI_PAY_AGREEMENT_NO = "extra_alipay_agreement_no"
        private const val EXTRA_ALI_PAY_TRADE_NO = "extra_alipay_trade_no"
        private const val EXTRA_ALI_PAY_LAST_PATH_SEGMENT = "extra_alipay_lastPathSegment"
        private const val EXTRA_ALI_PAY_RESULT_CODE = "extra_alipay_resultCode"
    }
}
