/*
 * Holds screen state for a UnionPay auto debit flow and connects it to a sign result query and to
 * the use case that broadcasts results. queryAutoDebitResult wraps the query's LiveData in a
 * MediatorLiveData that stays silent while loading. It emits one success or error and detaches the
 * source once a final status arrives. The notify and trace methods only forward to
 * UnionpayAutoDebitUseCase, so callers must pass the same process token the listening side
 * registered with. The LiveData fields and ticketInfo are not read or written by any method here.
 */
package com.oplus.pay.channel.cn.unipay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import checkinstall.CheckAppInstallSourceData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.cn.unipay.model.ChannelDebitInfo
import com.oplus.pay.channel.cn.unipay.model.TicketInfo
import com.oplus.pay.channel.cn.unipay.usecase.UnionpayAutoDebitUseCase
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.QuerySignResultParam

class UnionpayAutoDebitViewModel : ViewModel() {
    val debitEnabled = MutableLiveData(false)
    val debitPending = MutableLiveData(false)
    /**
     * Starts as null rather than false, so observers can tell "not yet known" apart from a false
     * value.
     */
    val signing = MutableLiveData<Boolean?>(null)
    val debitInfo = MutableLiveData<ChannelDebitInfo?>(null)
    val queryResult = MutableLiveData<CheckAppInstallSourceData?>(null)

    /**
     * A plain property, not LiveData, so changes to it are not observable.
     */
    var ticketInfo: TicketInfo? = null

    fun queryAutoDebitResult(
        contractCode: String,
        operateType: String,
        bizExt: BizExt,
    ): LiveData<Resource<String>> {
        // Returned at once, but it only receives a value after the query reaches SUCCESS or ERROR.
        val signedResult = MediatorLiveData<Resource<String>>()

        // The query is keyed by the process token taken from bizExt plus the contract code and
        // operate type.
        val ret = OutcomesHelper.querySignResult(
            QuerySignResultParam(
                bizExt.processToken,
                contractCode,
                operateType,
                bizExt
            )
        )

        signedResult.addSource(ret) {
            when (it.status) {
                // Loading updates are ignored, so observers never see an intermediate state.
                Status.LOADING -> {
                }
                Status.SUCCESS -> {
                    // Removing the source makes the result one-shot: later emissions from the
                    // query cannot overwrite it.
                    signedResult.removeSource(ret)
                    PayLogUtil.logInfoWithTag(
                        "UnipayAutoDebitViewModel",
                        "signStatus:${it.data?.signResult}"
                    )
                    // Only the exact string "SUCC" counts as signed. Null data, a null signResult
                    // or any other value leads to an error with an empty code.
                    if (it.data?.signResult == "SUCC") {
                        signedResult.value = Resource.success()
                    } else {
                        signedResult.value =
                            Resource.errorWithCode(
                                "",
                                "sign status not ok"
                            )
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "UnipayAutoDebitViewModel",
                        "signStatus#ERROR:${it.message} ${it.code}"
                    )
                    // Passes the query's code and message through. The message goes through a
                    // string template, so a null message arrives as the text "null".
                    signedResult.value =
                        Resource.errorWithCode(
                            it.code.toString(), "${it.message}"
                        )
                    signedResult.removeSource(ret)
                }
            }
        }
        return signedResult
    }

    fun notifyChannelAppInstallResult(
        checkAppInstallResult: Boolean,
        processToken: String
    ) {
        // Forwards unchanged; the broadcast action is built from processToken inside the use case.
        UnionpayAutoDebitUseCase.notifyChannelAppInstallResult(
            checkAppInstallResult,
            processToken
        )
    }

    fun notifyAutoDebitResult(cancelChannelPay: Boolean, processToken: String) {
        UnionpayAutoDebitUseCase.notifyAutoDebitResult(cancelChannelPay, processToken)
    }

    fun uploadTrace(
        payType: String,
        processToken: String,
        result: String,
        msg: String
    ) {
        // Only uploads a trace event and does not change any LiveData state.
        UnionpayAutoDebitUseCase.uploadTrace(payType, processToken, result, msg)
    }
}
