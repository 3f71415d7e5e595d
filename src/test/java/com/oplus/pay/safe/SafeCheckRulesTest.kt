/*
 * Checks the safe-centre rules on a Robolectric host. check calls CheckSafeHelper.checkSafeWork
 * with a config whose risk code defaults to 30006, and its order request returns the given first
 * resource. It records in a Run the token each order request got, what reached the pay step and
 * the codes sent to the order-error callback. The other tests call PasswordErrorHint,
 * PaymentPassUseCase.formatAmount, SafeCodeChecker's code matchers and
 * PreBackPaymentPassViewModel's set-password steps directly with fixed inputs, and compare the
 * output with app resources or fixed strings.
 */
package com.oplus.pay.safe

import android.app.Activity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.PaymentPassSetStatus
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.usecase.PasswordErrorHint
import com.oplus.pay.safe.usecase.PaymentPassUseCase
import com.oplus.pay.safe.viewmodel.PreBackPaymentPassViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import pay.model.FingerPrint
import pay.model.SafeCenterConfig

/**
 * The risk check that a pay or password-setting request goes through (CheckSafeHelper), the
 * set-password steps of the password handler's view model, and the wrong-password hint rules that
 * the password panel shows.
 */
@RunWith(PayTestRunner::class)
class SafeCheckRulesTest {

    /**
     * The lists collect callback arguments in call order; result gets a no-op observer so that the
     * MediatorLiveData becomes active.
     */
    private class Run {
        val tokens = mutableListOf<String?>()
        val paid = mutableListOf<Resource<String>?>()
        val orderErrors = mutableListOf<String?>()
        val result = MediatorLiveData<Resource<String>>().also { it.observeForever { } }
    }

    private fun check(first: Resource<String>, riskCode: String = "30006"): Run {
        val run = Run()
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // Of the callbacks, the first records the token and returns first, the second records the
        // data that reaches the pay step, the third returns a success holding "second", and the
        // fourth records order-error codes. The FingerPrint's token is what the first request
        // should receive.
        CheckSafeHelper.checkSafeWork<String, String>(
            SafeCenterConfig(riskCode = riskCode, dangerCode = "30007"),
            { token -> run.tokens += token; MutableLiveData(first) },
            FingerPrint(0, "device-token"),
            run.result,
            { data, _ -> run.paid += data.value },
            activity,
            { MutableLiveData(Resource.success("second")) },
            { _, resource -> run.orderErrors += resource.code },
            { }
        )
        return run
    }

    @Test
    fun firstRequestCarriesTheDeviceTokenAndSuccessGoesOnToPay() {
        val run = check(Resource.success("order"))
        // The first order request receives the FingerPrint's device token.
        assertEquals(listOf<String?>("device-token"), run.tokens)
        assertEquals("order", run.paid.single()?.data)
        assertTrue(run.orderErrors.isEmpty())
    }

    @Test
    fun onlyTheRiskCodeTurnsAnErrorIntoTheCaptchaStep() {
        // 32018 is not the configured risk code, so it goes straight to the order-error callback
        // and nothing is paid.
        val other = check(Resource.errorWithCode("32018", "unsupported"))
        assertEquals(listOf<String?>("32018"), other.orderErrors)
        assertTrue(other.paid.isEmpty())

        // The risk code goes to the captcha (no order error); without the safe-center provider no
        // captcha opens, so nothing is paid either.
        val risky = check(Resource.errorWithCode("30006", "risk"))
        assertTrue(risky.orderErrors.isEmpty())
        assertTrue(risky.paid.isEmpty())
        assertFalse(risky.result.value?.status == Status.SUCCESS)
    }

    @Test
    fun wrongPasswordHintPrefersAttemptsLeftThenLockoutThenMaxReached() {
        val res = RuntimeEnvironment.getApplication().resources
        // With 2 attempts left, the remaining-times hint is chosen even though the second value is
        // 30.
        assertEquals(res.getQuantityString(com.oplus.pay.R.plurals.opay_paysub_incorrect_password_remain_times, 2, "2"),
            PasswordErrorHint.getHint(2, 30))
        // With no attempts left, the second value 30 selects the try-later plural.
        assertEquals(res.getQuantityString(com.oplus.pay.R.plurals.opay_paysub_try_later_please, 30, "30"),
            PasswordErrorHint.getHint(0, 30))
        // No attempts with -1 selects the max-reached text, while 0 and 0 give an empty hint.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.oplus.pay.R.string.opay_paysub_password_incorrect_count_reached_max_desc),
            PasswordErrorHint.getHint(0, -1))
        assertEquals("", PasswordErrorHint.getHint(0, 0))
    }

    @Test
    fun passwordPanelAmountKeepsEveryCent() {
        // 123456789 becomes 1234567.89: the last two digits become the decimals, with nothing
        // rounded away.
        assertEquals("1234567.89", PaymentPassUseCase().formatAmount("123456789"))
    }

    @Test
    fun quickPayErrorCodesAreMatchedExactly() {
        // Matching is exact and case-sensitive, so the lower-case form below is refused.
        assertTrue(SafeCodeChecker.isQuickPayErrorCode("VERIFY_RESULT_CODE_CANCEL"))
        assertTrue(SafeCodeChecker.isQuickPayErrorCode("-5002"))
        assertFalse(SafeCodeChecker.isQuickPayErrorCode("verify_result_code_cancel"))
        // The safe-center provider (/Pay_Safe/provider) lists the codes that send a pay back to the password.
        assertTrue(SafeCodeChecker.isPreBackPaymentPass("40109"))
        assertFalse(SafeCodeChecker.isPreBackPaymentPass("40199"))
    }

    @Test
    fun setPasswordStepsRefuseWeakOrDifferentEntriesAndFinishOnlyOnAMatch() {
        // step passes the state, the entered code, SET_PASS_TYPE and the code to confirm against.
        // It counts calls of the finish callback and keeps every content the view model shows.
        val vm = PreBackPaymentPassViewModel()
        val shown = mutableListOf<PaymentPassViewContent>()
        var finished = 0
        fun step(state: PaymentPassSetStatus, pass: String?, confirm: String? = null) =
            vm.updatePaymentPassState(state.state, pass, "SET_PASS_TYPE", confirm, { finished++ }) { shown.add(it) }

        // 123456 is a sequence, so the INIT step shows the digit-rule error.
        step(PaymentPassSetStatus.INIT, "123456")
        assertEquals("Use 6 digits, not all the same and not in sequence", shown.last().errorTips)
        // A valid entry moves on to CONFIRM_PAYMENT_PASS and carries the code as lastValue for the
        // second entry.
        step(PaymentPassSetStatus.INIT, "135790")
        assertEquals(PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state, shown.last().state)
        assertEquals("135790", shown.last().lastValue)
        // A second entry that differs sends the flow back to START with an error.
        step(PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT, "135791", "135790")
        assertEquals(PaymentPassSetStatus.START.state, shown.last().state)
        assertEquals("The two passwords are different", shown.last().errorTips)
        // A matching second entry enables the confirm button but does not finish; only the
        // CONFIRM_PAYMENT_PASS_END step calls finish.
        step(PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT, "135790", "135790")
        assertEquals(true, shown.last().confirmBtn)
        assertEquals(0, finished)
        step(PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_END, "135790", "135790")
        assertEquals(1, finished)
    }
}
