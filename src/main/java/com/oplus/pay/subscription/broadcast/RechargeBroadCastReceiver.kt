/*
 * Turns a payment-response broadcast into a success-or-failure pair on the view model. The raw
 * response string goes to the view model's recharge method, and the outcome is written to
 * payResult.
 */
package com.oplus.pay.subscription.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.model.ReChargeResponse
import com.oplus.pay.subscription.viewmodel.CoCoinDetailViewModel

/**
 * 充值相关广播接收器
 */
class RechargeBroadCastReceiver(
    private val viewModel : CoCoinDetailViewModel
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        PayLogUtil.logInfo("RechargeBroadCastReceiver:$action")
        val response = intent?.getStringExtra("response")
        val result: ReChargeResponse? = viewModel.recharge(response)
        if(result != null){
            // A parsed result that arrives under any other action leaves payResult unchanged.
            if(action == "nearme.pay.response"){
               // Only error code 1001 counts as success; any other code reports failure with the
               // response's message.
               if(result.mErrorCode == 1001){
                   viewModel.payResult.value = Pair(true,null)
               } else {
                   viewModel.payResult.value = Pair(false,result.mMsg)
               }
            }
        } else {
            // A null result reports failure with no message, whatever the action.
            viewModel.payResult.value = Pair(false,null)
        }
    }
}
