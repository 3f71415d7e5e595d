/*
 * Turns the quick-pay settings screens' actions into analytics events. Each method builds one
 * event's parameters through SubscriptionEventParams or PayEventParams and hands them to AutoTrace
 * for upload. The fingerprint status report is the exception: it passes its five strings on to
 * OpenQuickPayUseCase. The object keeps no state, so the methods can be called in any order. Only
 * the pay-type choice report reads shared data, which is the current value of the pay-type
 * LiveData it is given.
 */
package com.oplus.pay.subscription.usecase

import app.analytics.PayEventParams
import app.analytics.SubscriptionEventParams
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
        // Passes the five strings through unchanged, so the fingerprint event's fields are built
        // inside OpenQuickPayUseCase.
        OpenQuickPayUseCase.trackFingerprintStatus(
            supportFingerprint,
            fingerprintStatus,
            pwdStatus,
            quickPayStatus,
            frozenMinutes
        )
    }

    fun reportQuickPayEntry() {
        AutoTrace.get().upload(SubscriptionEventParams.clickOpenQuickPayLayout())
    }

    fun reportOpenQuickPay(sceneType: String, token: String) {
        AutoTrace.get().upload(PayEventParams.quickSetPageView(sceneType, token))
    }

    fun reportTokenOnly(token: String) {
        AutoTrace.get().upload(SubscriptionEventParams.settingPageInvalidToken(token))
    }

    fun reportChooseToken(token: String) {
        AutoTrace.get().upload(SubscriptionEventParams.clickUpdatePassword(token))
    }

    fun reportProcessToken(token: String) {
        AutoTrace.get().upload(SubscriptionEventParams.clickForgetPassword(token))
    }

    fun reportResultCode(result: String, code: String, message: String) {
        AutoTrace.get().upload(SubscriptionEventParams.deleteFingerResult(result, code, message))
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
        // The list flag picks the event. With the list shown, the joined pay types and the
        // selected type are sent; otherwise a switch event carries only whether fast pay is open.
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
            // isFastPay becomes the FastPayStatus OPEN or CLOSE type, and statisticsDefaultPayType
            // takes the place of the selected type.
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
        // isSuccess is sent as the text "1" or "0", and choosePayType is passed last to
        // paytypeSetResult, after sceneType.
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
        AutoTrace.get().upload(SubscriptionEventParams.fingerLayoutView(sceneType))
    }

    fun reportSceneEnd() {
        AutoTrace.get().upload(SubscriptionEventParams.quickPaySettingView())
    }

    fun reportSceneStart() {
        AutoTrace.get().upload(SubscriptionEventParams.fingerNotMatchInSetting())
    }

    /**
     * Reads the LiveData's current value once. A null value or an empty list gives "", and pay
     * types A and B give "A;B;" with a trailing separator.
     */
    private fun joinPayTypes(payTypeList: MutableLiveData<out List<FastPayType>?>): String {
        var payTypes = ""
        payTypeList.value?.forEach { type ->
            payTypes += "${type.payType};"
        }
        return payTypes
    }
}
