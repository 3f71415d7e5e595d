/*
 * Receives broadcasts for the payment password screen and writes their payload into the LiveData
 * of PreBackPaymentPassViewModel. Each action name is a fixed prefix plus the suffix given to the
 * constructor, matched ignoring case, so only broadcasts built with the same suffix are handled.
 * An update action carries PaymentPassViewContent, an error-tips action carries
 * PassDataVerifyStatus, and a finish action sets verifyResult to true.
 */
package com.oplus.pay.safe.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.safe.model.PassDataVerifyStatus
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.viewmodel.PreBackPaymentPassViewModel
import java.io.Serializable

/**
 * 处理更新UI主数据的BroadcastReceiver
 */
class ViewDataReceiver(private val viewModel: PreBackPaymentPassViewModel?, actionSuffix: String?) :
    BroadcastReceiver() {
    /**
     * Appended after a dot to every action name; a null suffix is joined in as the text "null".
     */
    private val actionSuffix: String?
    override fun onReceive(context: Context?, intent: Intent?) {
        PayLogUtil.logInfoWithTag(
            "PreBackPaymentPassActivity",
            "ViewDataReceiver:" + if (intent != null) intent.getAction() else null
        )
        // With suffix "abc", this matches action_pay_pass_data_view_update.abc in any letter case;
        // a null intent or a null action never matches.
        if (("action_pay_pass_data_view_update." + actionSuffix).equals(
                if (intent != null) intent.getAction() else null,
                true
            )
        ) {
            val `object`: Serializable? = intent?.getSerializableExtra(
                "extra_pay_pass_data_view_update_content"
            )
            // A missing extra, or one of another type, is stored as null and replaces the previous
            // content.
            val viewContent: PaymentPassViewContent? =
                if (`object` is PaymentPassViewContent) `object` else null
            viewModel?.paymentPassViewContent?.value = viewContent
        } else if (("action_pay_pass_data_view_error_tips.$actionSuffix").equals(
                if (intent != null) intent.getAction() else null,
                true
            )
        ) {
            val `object`: Serializable? =
                intent?.getSerializableExtra("extra_pay_pass_availableattempts")
            // The status is read from extra_pay_pass_availableattempts, and any value that is not
            // a PassDataVerifyStatus becomes null.
            val verifyStatus: PassDataVerifyStatus? =
                if (`object` is PassDataVerifyStatus) `object` else null
            viewModel?.passDataVerifyStatus?.value = verifyStatus
        } else if (("action_pay_pass_data_view_finish.$actionSuffix").equals(
                if (intent != null) intent.getAction() else null,
                true
            )
        ) {
            // The finish action reads no extras; it only sets verifyResult to true.
            viewModel?.verifyResult?.value = true
        }
    }

    init {
        this.actionSuffix = actionSuffix
    }
}
