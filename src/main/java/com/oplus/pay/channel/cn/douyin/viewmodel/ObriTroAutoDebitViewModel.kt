/*
 * Holds view state for an auto-debit signing flow and passes its actions on to use-case objects.
 * Sign-status queries go through OutcomesHelper.querySignResult, whose LiveData is watched through
 * a MediatorLiveData until the first final status, which becomes one success or error Resource.
 * Payment start and result notification go straight to ObriTroUsecase and ObriTroAutoDebitUseCase.
 * The LiveData fields and extraParams are only initialised here; no method below writes them.
 */
package com.oplus.pay.channel.cn.douyin.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.cn.douyin.model.ChannelDebitInfo
import com.oplus.pay.channel.cn.douyin.usecase.ObriTroAutoDebitUseCase
import com.oplus.pay.channel.cn.douyin.usecase.ObriTroUsecase
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.QuerySignResultParam

class ObriTroAutoDebitViewModel : ViewModel() {

    val loading = MutableLiveData(false)

    val signed = MutableLiveData(false)
    /**
     * Starts as null, so an unset result can be told apart from false.
     */
    val signResult = MutableLiveData<Boolean?>(null)
    val debitInfo = MutableLiveData<ChannelDebitInfo?>(null)

    var extraParams: Map<String, String>? = null

    fun updateProcessToken(success: Boolean, processToken: String) {
        ObriTroAutoDebitUseCase.notifyAutoDebitResult(success, processToken)
    }


    /**
     * 查询免密结果
     */
    fun queryAutoDebitResult(
        contractCode: String,
        operateType: String,
        bizExt: BizExt
    ): LiveData<Resource<String>> {
        // Lets the query's results be mapped into this type and the source be detached once a
        // final status arrives.
        val resultData = MediatorLiveData<Resource<String>>()
        val source = OutcomesHelper.querySignResult(
            QuerySignResultParam(
                processToken = bizExt.processToken,
                contractCode = contractCode,
                operateType = operateType,
                bizExt = bizExt
            )
        )
        // Only SUCCESS and ERROR detach the source; any other status is ignored and keeps it
        // attached, so resultData emits at most once.
        resultData.addSource(source) { sourceData ->
            when (sourceData.status) {
                Status.SUCCESS -> {
                    resultData.removeSource(source)
                    PayLogUtil.logInfoWithTag(
                        "ObriTroAutoDebitViewModel",
                        "signStatus:${sourceData.data?.signResult}"
                    )
                    // Only the exact text "SUCC" counts as signed; null data, a null signResult or
                    // any other value gives an error with an empty code.
                    if (sourceData.data?.signResult == "SUCC") {
                        resultData.value = Resource.success()
                    } else {
                        resultData.value = Resource.errorWithCode("", "sign status not ok")
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "ObriTroAutoDebitViewModel",
                        "signStatus#ERROR:${sourceData.message} ${sourceData.code}"
                    )
                    // toString turns a null code or message into the text "null".
                    resultData.value =
                        Resource.errorWithCode(
                            sourceData.code.toString(),
                            sourceData.message.toString()
                        )
                    resultData.removeSource(source)
                }
                else -> {

                }
            }
        }
        return resultData
    }

    /**
     * Forwards unchanged; the callback receives a result map from the payment call.
     */
    fun startObriTro(
        activity: Activity,
        payInfoMap: Map<String, String>,
        douYinResultCallback : (Map<String,String>) -> Unit
    ) {
        ObriTroUsecase.payWithDouYin(activity, payInfoMap,douYinResultCallback)
    }

}
