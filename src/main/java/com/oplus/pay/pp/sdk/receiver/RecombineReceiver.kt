/*
 * Handles a recombine broadcast by reading a pay id and a module id from the intent and asking
 * RecombineHelper to close the module when they match. It then uploads a pay-close trace event.
 */
package com.oplus.pay.pp.sdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.analytics.PaymentEventMaps
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.ui.RecombineHelper
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * @Description 重组逻辑上报
 */
class RecombineReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing intent or extra falls back to an empty string, so closeIfModuleMatches always
        // gets non-null ids.
        val payId = intent?.getStringExtra("recombine_pay_id") ?: ""
        val moduleId = intent?.getStringExtra("recombine_module_id") ?: ""


        PayLogUtil.logErrorWithTag("RecombineReceiver", " recombine# mPayId:" + payId + "  moduleId" + moduleId)
        RecombineHelper.getInstance().closeIfModuleMatches(payId, moduleId)

        // 上报埋点数据
        uploadTrace()
    }

    private fun uploadTrace() {
        // The event is uploaded only when shouldShowStatement returns true for the app context.
        if (PermissionStatementHelper.shouldShowStatement(AppContext.getAppContext())) {
            AutoTrace.get().upload(PaymentEventMaps.payCloseEvent())
        }
    }

}
