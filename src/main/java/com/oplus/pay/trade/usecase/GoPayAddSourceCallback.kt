/*
 * Receives each Resource emitted by payResult and decides whether to forward it to the goPayResult
 * mediator. Once a result is forwarded, payResult is detached from the mediator, so later
 * emissions are ignored. SUCCESS and ERROR always finish the relay. LOADING finishes it only for a
 * captcha-cancel code or when needAdditionalInfo is set, and the captcha-cancel case is also
 * logged as a transaction-confirmation error.
 */
package com.oplus.pay.trade.usecase

import android.annotation.SuppressLint
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.safe.model.FingerPrintCode
import app.log.logTrace

internal class GoPayAddSourceCallback(
    private val goPayResult: MediatorLiveData<Resource<String>>,
    private val payResult: LiveData<Resource<String>>,
    private val needAdditionalInfo: Boolean,
    private val bizExt: BizExt,
) : (Resource<String>?) -> Unit {
    companion object {
        @Keep
        @JvmStatic
        @Suppress("ChangeQuickRedirect")
        @SuppressLint("StaticFieldLeak")
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(resource: Resource<String>?) {
        // When the proxy reports the call as handled, invoke returns at once and none of the relay
        // logic below runs.
        if (PatchProxy.proxy(
                arrayOf<Any?>(resource),
                this,
                changeQuickRedirect,
                false,
                18917,
                arrayOf(Resource::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A null resource or any other status falls to the else branch, leaving payResult attached
        // so its next emission is still seen.
        when (resource?.status) {
            Status.SUCCESS, Status.ERROR -> {
                goPayResult.value = resource
                goPayResult.removeSource(payResult)
            }
            Status.LOADING -> {
                // For example, a LOADING resource with an unrelated code and needAdditionalInfo
                // false is ignored, but the same resource with needAdditionalInfo true is
                // forwarded and ends the relay.
                if (resource?.code == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString() || needAdditionalInfo) {
                    if (resource?.code == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()) {
                        PayLogUtil.logTrace(
                            tag = "PayActionUseCase",
                            map = mutableMapOf<String, String>().apply {
                                putAll(
                                    TradeTrackReporter.buildReportParams(
                                        bizExt = bizExt,
                                        bizNode = BizNode.TRANSACTION_CONFIRMATION.value,
                                        bizResult = BizResult.ERROR.value,
                                        bizCode = TransactionConfirmationStatusCodes.CODE_02_004_0012.statusCode
                                    )
                                )
                                put(BizKeyType.KEY_BIZ_ERROR_MSG.value, "ERROR_CAPTCHA_CANCEL ")
                            }
                        )
                    }

                    goPayResult.value = resource
                    goPayResult.removeSource(payResult)
                }
            }
            else -> {
                // do nothing
            }
        }
    }
}
