package com.oplus.pay.safe.usecase

import app.analytics.FingerTokenEvents
import app.analytics.SafeCenterEventMaps
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * 安全中心相关埋点上报。
 */
object SafeTraceReporter {

    /**
     * Every method uploads one event through the shared AutoTrace instance on each call, so
     * calling one twice reports the event twice.
     */
    fun reportDefault() {
        AutoTrace.get().upload(FingerTokenEvents.paytypePasswordFinishParams())
    }

    fun reportTypeId(typeId: String) {
        AutoTrace.get().upload(FingerTokenEvents.paytypePasswordPageParams(typeId))
    }

    fun reportConfirm(confirm: String) {
        AutoTrace.get().upload(SafeCenterEventMaps.passwordPageCancelDialogEvent(confirm))
    }

    fun reportPassed(passed: String) {
        AutoTrace.get().upload(SafeCenterEventMaps.paymentPasswordAuthResultEvent(passed))
    }

    fun reportScene(scene: String) {
        AutoTrace.get().upload(SafeCenterEventMaps.passwordPageNavigationFingerPayEvent(scene))
    }

    /**
     * This reports the pay-scene exception event, and reportSecondary reports the set-scene one.
     * Neither takes arguments.
     */
    fun reportPrimary() {
        AutoTrace.get().upload(SafeCenterEventMaps.safeCenterPassPaySceneExceptionEvent())
    }

    fun reportSecondary() {
        AutoTrace.get().upload(SafeCenterEventMaps.safeCenterPassSetSceneExceptionEvent())
    }
}
