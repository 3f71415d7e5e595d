package com.oplus.pay.subscription.usecase

import app.analytics.PayEventParams
import app.analytics.PayEventParams3
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.biz.FastPayStatus
import com.oplus.pay.settings.api.model.FastPayType
import com.platform.usercenter.trace.rumtime.AutoTrace

object QuickPayTrackUseCase {
    fun reportFingerprintStatus(
        supportFingerprint: String,
        fingerprintStatus: String,
        pwdStatus: String,
        quickPayStatus: String,
        frozenMinutes: String
    ) {
        OpenQuickPayUseCase.trackFingerprintStatus(
            supportFingerprint,
            fingerprintStatus,
            pwdStatus,
            quickPayStatus,
            frozenMinutes
        )
    }

    fun reportQuickPayEntry() {
        AutoTrace.get().upload(PayEventParams3.clickOpenQuickPayLayout())
    }

    fun reportOpenQuickPay(sceneType: String, token: String) {
        AutoTrace.get().upload(PayEventParams.quickSetPageView(sceneType, token))
    }

    fun reportTokenOnly(token: String) {
        AutoTrace.get().upload(PayEventParams3.settingPageInvalidToken(token))
    }

    fun reportChooseToken(token: String) {
        AutoTrace.get().upload(PayEventParams3.clickUpdatePassword(token))
    }

    fun reportProcessToken(token: String) {
        AutoTrace.get().upload(PayEventParams3.clickForgetPassword(token))
    }

    fun reportResultCode(result: String, code: String, message: String) {
        AutoTrace.get().upload(PayEventParams3.deleteFingerResult(result, code, message))
    }

    fun reportPayTypeChoice(
        processToken: String,
        isFastPay: Boolean,
        choosePayType: String,
        sceneType: String,
        showPayTypeList: Boolean,
        payTypeList: MutableLiveData<out List<FastPayType>?>,
        statisticsSelectPayType: String,
        statisticsDefaultPayType: String
    ) {
        if (showPayTypeList) {
            AutoTrace.get().upload(
                PayEventParams.paytypeListSelectClick(
                    processToken,
                    joinPayTypes(payTypeList),
                    choosePayType,
                    sceneType,
                    statisticsSelectPayType
                )
            )
        } else {
            AutoTrace.get().upload(
                PayEventParams.paytypeSwitchClick(
                    processToken,
                    if (isFastPay) FastPayStatus.OPEN.type else FastPayStatus.CLOSE.type,
                    sceneType,
                    statisticsDefaultPayType
                )
            )
        }
    }

    fun reportPayResult(
        processToken: String,
        choosePayType: String,
        isSuccess: Boolean,
        resultId: String,
        sceneType: String
    ) {
        AutoTrace.get().upload(
            PayEventParams.paytypeSetResult(
                processToken,
                if (isSuccess) "1" else "0",
                resultId,
                sceneType,
                choosePayType
            )
        )
    }

    fun reportSceneType(sceneType: String) {
        AutoTrace.get().upload(PayEventParams3.fingerLayoutView(sceneType))
    }

    fun reportSceneEnd() {
        AutoTrace.get().upload(PayEventParams3.quickPaySettingView())
    }

    fun reportSceneStart() {
        AutoTrace.get().upload(PayEventParams3.fingerNotMatchInSetting())
    }

    private fun joinPayTypes(payTypeList: MutableLiveData<out List<FastPayType>?>): String {
        var payTypes = ""
        payTypeList.value?.forEach { type ->
            payTypes += "${type.payType};"
        }
        return payTypes
    }
}
