/*
 * Opens a WeChat mini program for payment. It accepts only requests that carry the mini-program
 * channel code, reads the mini program id from the JSON in payData, and builds a launch path with
 * the partner, order, amount and request id. It appends an env value, which is fixed when
 * BizHelper.isBuildTypeGray is set and otherwise comes from a config provider found through
 * ARouter. The request then goes out on a newly created API object.
 */
package app.pay.miniprogram

import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.config.provider.MiniProgramEnv
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import miniprogram.config.MiniProgramEnvProvider
import org.json.JSONObject

/**
 * 微信小程序启动工具类
 */
internal object MiniProgramLauncher {
    /**
     * Returns null when the route lookup throws or yields an object of another type, so the launch
     * path simply leaves out the env parameter.
     */
    private fun getEnvProvider(): MiniProgramEnvProvider? {
        return try {
            ARouter.getInstance().build("/Pay_Config_Center_Env/config")
                .navigation() as? MiniProgramEnvProvider
        } catch (e: Exception) {
            PayLogUtil.logError("getMiniProgramEnvProvider:$e")
            null
        }
    }

    fun launchMiniProgram(payRequest: MiniProgramPayRequest) {
        // Requests for any other channel are ignored silently.
        if (MiniProgramPayRequest.getChannelCode() != payRequest.payChannel) {
            return
        }
        try {
            // A payData that is not valid JSON throws here and ends in the catch below, so nothing
            // is launched and only a log line remains.
            val jsObject = JSONObject(payRequest.payData)
            val userName = jsObject.optString("miniProgramId")
            val api = WxApiProvider.createWxApi(AppContext.appContext)
            val request = WXLaunchMiniProgram.Req().apply {
                this.userName = userName
                this.path =
                    "pages/loading/loading?partnerCode=${payRequest.bizExt.partnerCode}&partnerOrder=${payRequest.bizExt.partnerOrder}&payType=${payRequest.payType}&amount=${payRequest.bizExt.actualAmount}&orderNumber=${payRequest.payRequestId}"
            }
            if (BizHelper.isBuildTypeGray) {
                request.path += "&env=${MiniProgramEnv.GREY.value}"
            } else {
                getEnvProvider()?.let {
                    request.path += "&env=${it.getMiniProgramEnv().value}"
                }
            }
            request.miniprogramType = 0
            api.sendReq(request)
        } catch (e: Exception) {
            PayLogUtil.logError(e.message.toString())
        }
    }
}
