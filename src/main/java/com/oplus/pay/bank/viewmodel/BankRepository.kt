/*
 * Gathers the bank flow's side effects in one singleton: opening the bank web page, checking the
 * real-name form, starting the password-free signing request, broadcasting a cancel, and uploading
 * tracking events. Form checks write a tip for each field into a map the caller owns, where an
 * empty string clears that tip. The signing path packs its arguments, plus values from BizHelper
 * and TradeFacade, into a FreePwdSignParam and hands it to PayOrderFacade. The cancel broadcast is
 * scoped to one process token, so only receivers listening for that token receive it.
 */
package com.oplus.pay.bank.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import app.analytics.PayEventMaps
import app.analytics.PayTrackingEvents
import app.request.AuthCodeRequest
import app.webview2.JsApiRegistrar
import app.webview2.WebConfig
import app.webview2.WebRuntime
import bank.provider.BankManagerAccess
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.heytap.webview.extension.activity.ActivityLauncher
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.oplus.pay.R
import com.oplus.pay.bank.model.response.UserInfoResponse
import com.oplus.pay.bank.ui.web.BankMelvoMexFragment
import com.oplus.pay.bank.util.IdCardUtils
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.BankCardInfo
import com.oplus.pay.order.model.request.FreePwdSignParam
import com.oplus.pay.order.model.request.PayAuthInfo
import com.oplus.pay.order.model.request.SafeParams
import com.oplus.pay.order.model.request.UserRealNameInfo
import com.oplus.pay.order.model.request.ValidationInfo
import com.oplus.pay.order.model.response.FreePwdSignInfo
import com.oplus.pay.ui.web.PayMelvoMexActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import ui.util.CardNumberFormat
import pay.facade.TradeFacade
import webview.UrlInterceptor
import java.text.ParseException
import java.util.concurrent.Executors
import json.GsonHolder as JsonSerializer

internal object BankRepository {
    /**
     * Builds a fresh WebConfig, with its own new cached thread pool, then initializes WebRuntime
     * and registers the JS APIs.
     */
    private fun initSdk() {
        val webConfig = WebConfig.Builder()
                .setUrlInterceptor(DefaultUrlHandler())
                .setExecutor(Executors.newCachedThreadPool())
                .build()
        WebRuntime.init(AppRuntime.getAppContext() as Application, webConfig)
        JsApiRegistrar.registerAll()
    }

    fun openWebPage(
            context: Context,
            url: String?,
            title: String?,
            isShowTitle: Boolean,
            actionUrl: String?,
            frontUrl: String?,
            processToken: String?
    ) {
        // The SDK is initialized on every call, even when url is null and nothing is launched.
        initSdk()
        if (url != null) {
            // Title, action URL, front URL, process token and the title flag travel as launcher
            // extras to BankMelvoMexFragment, hosted in PayMelvoMexActivity.
            ActivityLauncher().setUrl(url).putString("DefaultStyle.title", title).putString("key_action_url", actionUrl)
                    .putString("key_front_url", frontUrl).putString("key_process_token", processToken)
                    .putBoolean("key_is_show_title", isShowTitle)
                    .setTarget(BankMelvoMexFragment::class.java, PayMelvoMexActivity::class.java).launch(context)
        }
    }


    /**
     * 自定义的拦截器
     */
    private class DefaultUrlHandler : UrlInterceptor {
        /**
         * Returns false for every URL change, so this interceptor never takes over a navigation
         * itself.
         */
        override fun shouldOverrideUrl(fragment: FragmentInterface, oldUri: Uri, newUri: Uri): Boolean {
            return false
        }
    }

    fun fetchUserInfo(appId: String, oauthCode: String, countryCode: String): LiveData<Resource<UserInfoResponse>> = BankManagerAccess.getUserInfo(AuthCodeRequest(oauthCode, appId, countryCode))

    /**
     * The checks run in order and && stops at the first failure. If the name is empty, the ID and
     * phone checks do not run, and their entries keep whatever tips they held before. Whitespace
     * is stripped from the ID first, so "1101 05" is checked as "110105".
     */
    fun validateForm(errorTips: MutableMap<Int, String>, name: String?, cardNum: String?, mobile: String?): Boolean {
        return checkName(name, errorTips, R.string.user_name)
                && checkIdCard(cardNum?.replace("\\s".toRegex(), ""), errorTips, R.string.identify)
                && checkPhone(mobile, errorTips, R.string.left_phone_num) }

    /**
     * 检查用户名，返回True表示有效，False表示无效
     */
    private fun checkName(name: String?, errorTips: MutableMap<Int, String>, errorTipKey: Int): Boolean {
        var isValid = true
        if (TextUtils.isEmpty(name)) {
            // The tip is keyed by the field label's resource id, and the same key is used in the
            // view model's initial map.
            errorTips[errorTipKey] = AppRuntime.getAppContext().getString(R.string.plese_input_name)
            isValid = false
        } else {
            errorTips[errorTipKey] = ""
        }
        return isValid
    }

    /**
     * 检查身份证，返回True表示有效，False表示无效
     */
    private fun checkIdCard(idCard: String?, errorTips: MutableMap<Int, String>, errorTipKey: Int): Boolean {
        var isValid = true
        if (TextUtils.isEmpty(idCard)) {
            errorTips[errorTipKey] = AppRuntime.getAppContext().getString(R.string.bank_input_idcard)
            isValid = false
        } else {
            val errorTip: String = try {
                // IdCardUtils.validate returns an error message, and an empty result means the ID
                // passed.
                IdCardUtils.validate(AppRuntime.getAppContext(), idCard)
            } catch (e: ParseException) {
                // A ParseException becomes the generic check-identify tip, so a malformed ID is
                // reported instead of crashing.
                AppRuntime.getAppContext().getString(R.string.check_identify)
            }
            if (!TextUtils.isEmpty(errorTip)) {
                errorTips[errorTipKey] = errorTip
                isValid = false
            } else {
                errorTips[errorTipKey] = ""
            }
        }
        return isValid
    }

    /**
     * 检查电话号码，返回True表示有效，False表示无效
     */
    private fun checkPhone(phone: String?, errorTips: MutableMap<Int, String>, errorTipKey: Int): Boolean {
        var isValid = true
        if (TextUtils.isEmpty(phone)) {
            errorTips[errorTipKey] = AppRuntime.getAppContext().getString(R.string.bank_input_phonenumber)
            isValid = false
        } else {
            // The separator character is turned into a String so that replace removes every
            // occurrence of it.
            val format = "" + CardNumberFormat.SEPARATOR
            val plainPhone = phone?.replace(format, "")
            // Only the length is checked once separators are removed. Eleven characters plus two
            // separators gives 11 and passes, while ten characters fails. A null phone cannot
            // reach this point, because isEmpty already caught it.
            if (plainPhone?.length != 11) {
                errorTips[errorTipKey] = AppRuntime.getAppContext().getString(R.string.check_tele)
                isValid = false
            } else {
                errorTips[errorTipKey] = ""
            }
        }
        return isValid
    }

    fun startFreePwdSign(
            activity: Activity,
            subscriberUniqueIdentifier: String?,
            country: String,
            currency: String,
            schemeUrl: String,
            processToken: String,
            userRealNameInfo: UserRealNameInfo,
            accountCardInfo: BankCardInfo?,
            ticket: String,
            channelRouteId: String = ""
    ): LiveData<Resource<FreePwdSignInfo>>? {
        // The fifth argument is passed as an empty string, and channelRouteId is set by name.
        val freePwdSignParam = FreePwdSignParam(
                processToken,
                subscriberUniqueIdentifier,
                BizHelper.getAppPayScene(),
                BizHelper.getAppCashierCode(),
                "",
                country,
                currency,
                TradeFacade.getPayType(),
                schemeUrl,
                ValidationInfo(
                        payAuthInfo = PayAuthInfo(ticket,
                                "",
                                JsonSerializer.toJson(SafeParams(
                                        "QUICK_PAY_SIGN",
                                        subscriberUniqueIdentifier
                                )))
                ),
                userRealNameInfo,
                accountCardInfo,
                channelRouteId = channelRouteId
        )
        // The result is nullable, passed straight through from PayOrderFacade.signFreePwd.
        return PayOrderFacade.signFreePwd(activity, freePwdSignParam)
    }

    fun sendCancelBroadcast(
            isNeedSendCancelBroadcast: Boolean,
            processToken: String
    ) {
        // The process token is appended to the action, so only a receiver registered with this
        // exact action string is notified.
        val intentAction = "com.oplus.pay.bank.quick.bank.pay.$processToken"
        // LocalBroadcastManager delivers the intent within this app's process only.
        LocalBroadcastManager.getInstance(AppRuntime.getAppContext()).sendBroadcast(Intent().also { intent ->
            intent.action = intentAction
            intent.putExtras(Bundle().also { bundle ->
                bundle.putBoolean("extra_cancel_channel_pay", isNeedSendCancelBroadcast)
                // The process token is stored under the subscriber_unique_identifier key.
                bundle.putString("subscriber_unique_identifier", processToken)
            })
        })
    }

    // 打点
    fun uploadResultEvent(result: String, code: String, message: String) {
        AutoTrace.get().upload(PayEventMaps.getAuthInfoResultEvent(result, code, message))
    }

    /**
     * The action event uses the bank page parameters.
     */
    fun uploadActionEvent(reqpkg: String, paytype: String, token: String) {
        AutoTrace.get().upload(PayTrackingEvents.addBankPageParams(reqpkg, paytype, token))
    }

    /**
     * The request event uses the bank button parameters.
     */
    fun uploadRequestEvent(reqpkg: String, paytype: String, token: String) {
        AutoTrace.get().upload(PayTrackingEvents.addBankButtonParams(reqpkg, paytype, token))
    }
}
