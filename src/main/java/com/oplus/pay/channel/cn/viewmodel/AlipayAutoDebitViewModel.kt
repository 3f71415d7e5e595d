/*
 * Exposes the Alipay auto-debit flow to the UI. It holds observable screen state, forwards tracing
 * and result notifications to AlipayAutoDebitUseCase, and turns an OutcomesHelper sign-status
 * query into a LiveData result. queryAutoDebitResult wraps that query in a MediatorLiveData that
 * stops listening once a success or error arrives.
 */
package com.oplus.pay.channel.cn.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.cn.ali.model.ChannelDebitInfo
import com.oplus.pay.channel.cn.ali.usecase.AlipayAutoDebitUseCase
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.QuerySignResultParam
import com.oplus.pay.outcomes.model.SignInfo
import app.installcheck.CheckAppInstallSourceData

class AlipayAutoDebitViewModel : ViewModel() {

    /**
     * Observable screen state with initial values; nothing in this class writes them, so the
     * owning screen sets and observes them.
     */
    val processing = MutableLiveData(false)
    val success = MutableLiveData(false)
    val autoDebitEnabled = MutableLiveData<Boolean?>(null)
    val debitInfo = MutableLiveData<ChannelDebitInfo?>(null)
    val result = MutableLiveData<CheckAppInstallSourceData?>(null)

    /**
     * Only forwards the outcome and message to the use case for tracing; no LiveData here changes.
     */
    fun reportDebitResult(payType: String, processToken: String, result: String, msg: String) {
        AlipayAutoDebitUseCase.reportAutoDebitTrace(payType, processToken, result, msg)
    }

    fun setAutoDebitState(state: Boolean, processToken: String) {
        AlipayAutoDebitUseCase.notifyAutoDebitResult(state, processToken)
    }

    fun setProcessState(process: Boolean, processToken: String) {
        AlipayAutoDebitUseCase.notifyChannelAppInstallResult(process, processToken)
    }

    /**
     * 通过商户的签约号，检查从支付宝侧查询该商户号的开通状态
     */
    fun queryAutoDebitResult(
        contractCode: String,
        operateType: String,
        bizExt: BizExt
    ): LiveData<Resource<String>> = MediatorLiveData<Resource<String>>().apply {
        val querySignInfoLive = OutcomesHelper.querySignResult(
            QuerySignResultParam(
                bizExt.processToken,
                contractCode,
                operateType,
                bizExt
            )
        )

        // Loading and any other non-terminal status fall to the empty else branch, so the mediator
        // keeps its value and stays subscribed until SUCCESS or ERROR.
        val checkSignState = Observer<Resource<SignInfo?>> { signInfo ->
            when (signInfo.status) {
                Status.SUCCESS -> {
                    this.removeSource(querySignInfoLive)
                    PayLogUtil.logInfoWithTag(TAG, "signStatus:${signInfo.data?.signResult}")
                    // Only the exact text SUCC counts as signed; e.g. null data or a signResult of
                    // FAIL both yield an error with message sign status not ok.
                    if (signInfo.data?.signResult == SIGN_RESULT_SUCC) {
                        this.value = Resource.success()
                    } else {
                        this.value = Resource.errorWithCode("", "sign status not ok")
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "signStatus#ERROR:${signInfo.message} ${signInfo.code}"
                    )
                    // toString turns a null code or message into the text null rather than
                    // failing.
                    this.setValue(
                        Resource.errorWithCode(
                            signInfo.code.toString(),
                            signInfo.message.toString()
                        )
                    )
                    this.removeSource(querySignInfoLive)
                }

                else -> {

                }
            }
        }

        // The mediator only observes the query while the returned LiveData has an active observer,
        // so the status check runs once the caller observes it.
        this.addSource(querySignInfoLive, checkSignState)
    }

    companion object {
        private const val TAG = "AlipayAutoDebitViewModel"
        private const val SIGN_RESULT_SUCC = "SUCC"
    }
}
