/*
 * Uploads safe-center tracking events. Each function builds its parameter map through
 * FingerTokenEvents or SafeCenterEventMaps and passes it to the shared AutoTrace instance. The
 * functions are independent, so no call order is required.
 */
package com.oplus.pay.safe.usecase

import app.analytics.FingerTokenEvents
import app.analytics.SafeCenterEventMaps
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * 安全中心相关埋点上报。
 */
object SafeTraceReporter {

    fun reportPaytypePasswordFinish() {
        AutoTrace.get().upload(FingerTokenEvents.paytypePasswordFinishParams())
    }

    /**
     * typeId goes straight to the event builder, and this function does no checking on it.
     */
    fun reportPaytypePasswordPage(typeId: String) {
        AutoTrace.get().upload(FingerTokenEvents.paytypePasswordPageParams(typeId))
    }

    /**
     * confirm is a String rather than a Boolean, so the caller chooses the exact value handed to
     * the event builder.
     */
    fun reportPasswordPageCancelDialog(confirm: String) {
        AutoTrace.get().upload(SafeCenterEventMaps.passwordPageCancelDialogEvent(confirm))
    }

    fun reportPaymentPasswordAuthResult(passed: String) {
        AutoTrace.get().upload(SafeCenterEventMaps.paymentPasswordAuthResultEvent(passed))
    }

    fun reportPasswordPageNavigationFingerPay(scene: String) {
        AutoTrace.get().upload(SafeCenterEventMaps.passwordPageNavigationFingerPayEvent(scene))
    }

    /**
     * This reports the pay-scene exception event, and reportPassSetSceneException reports the set-scene one.
     * Neither takes arguments.
     */
    fun reportPassPaySceneException() {
        AutoTrace.get().upload(SafeCenterEventMaps.safeCenterPassPaySceneExceptionEvent())
    }

    fun reportPassSetSceneException() {
        AutoTrace.get().upload(SafeCenterEventMaps.safeCenterPassSetSceneExceptionEvent())
    }
}
