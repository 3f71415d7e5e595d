package com.oplus.pay.pp.sdk.observer

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.pp.sdk.model.PayParameters
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner

/**
 * The rules a caller app's pay request must meet before the splash goes on: the request comes in
 * as the `payParams` JSON extra of the intent (or as the pre-pay action), and is checked when the
 * splash screen is created.
 */
@RunWith(PayTestRunner::class)
class PayRequestObserverTest {

    /** A consumption (type 1) request as a game sends it. */
    private fun request(): JSONObject = JSONObject()
        .put("mType", 1).put("mAmount", 6.005).put("mCountryCode", "").put("mPartnerId", "2031").put("mPartnerOrder", "GAME-ORDER-1")
        .put("mSign", "c2lnbg==").put("mNotifyUrl", "https://game.example/notify")
        .put("mPackageName", "com.example.game").put("mAppVersion", "100").put("mCurrencyName", "CNY")
        .put("mSource", "game").put("mProductName", "60 gems").put("mProductDesc", "A pack of 60 gems")

    /** The splash screen's lifecycle with the check added, brought to CREATED as Android does. */
    private fun check(intent: Intent): Resource<PayParameters> {
        val observer = PayRequestObserver(intent)
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override val lifecycle: Lifecycle get() = registry
        }
        owner.registry.addObserver(observer)
        owner.registry.currentState = Lifecycle.State.CREATED
        return observer.getResultLiveData().value!!
    }

    private fun payIntent(json: JSONObject) = Intent().putExtra("payParams", json.toString())

    @Test
    fun completeRequestPassesWithItsAmountRoundedToCents() {
        val result = check(payIntent(request()))
        assertEquals(Status.SUCCESS, result.status)
        assertEquals(6.01f, result.data!!.mAmount)
        assertEquals("60 gems", result.data!!.mProductName)
    }

    @Test
    fun badRequestsAreRefusedWithTheRequestKeptForTheResultToTheCaller() {
        val noSign = request().apply { remove("mSign") }
        // A request without mAmount gets the class's default of 1.0; amounts out of range are refused.
        val zeroAmount = request().put("mAmount", 0.004)
        val overLimit = request().put("mAmount", 20000.01)
        val tooLongName = request().put("mProductName", "x".repeat(41))
        for (json in listOf(noSign, zeroAmount, overLimit, tooLongName)) {
            val result = check(payIntent(json))
            assertEquals(json.toString(), Status.ERROR, result.status)
            assertEquals(OutcomesCode.CODE_5003.code.toString(), result.code)
            assertEquals("GAME-ORDER-1", result.data!!.mPartnerOrder)
        }
    }

    @Test
    fun countryOfTheOtherRegionIsRefusedInThisBuild() {
        val result = check(payIntent(request().put("mCountryCode", "US")))
        assertEquals(Status.ERROR, result.status)
        assertNotNull(result.data)
        assertEquals(Status.SUCCESS, check(payIntent(request().put("mCountryCode", "CN"))).status)
    }

    @Test
    fun prePayActionNeedsOnlyItsTokenAndCallerFields() {
        val prePay = JSONObject().put("prePayToken", "PRE-1").put("mPackageName", "com.example.game")
            .put("mAppVersion", "100").put("mCurrencyName", "CNY").put("mSource", "game")
        val action = "com.example.plugin.host.startup.action.pre_pay"
        assertEquals(Status.SUCCESS, check(payIntent(prePay).setAction(action)).status)
        assertEquals(Status.ERROR, check(payIntent(prePay.apply { remove("prePayToken") }).setAction(action)).status)
        // Without the pre-pay action the same request is an ordinary one and lacks its fields.
        assertEquals(Status.ERROR, check(payIntent(prePay.put("prePayToken", "PRE-1"))).status)
    }

    @Test
    fun viewUriFormCarriesTheRequestInItsQuery() {
        val query = "pay_type=1&amount=6&product_name=60%20gems&product_desc=gems&partner_id=2031&partner_order=URI-1" +
            "&notify_url=https%3A%2F%2Fgame.example%2Fnotify&currency_name=CNY&source=game&token=T-1"
        val result = check(Intent(Intent.ACTION_VIEW, Uri.parse("paycenter://pay?$query&sign=c2lnbg%3D%3D")))
        assertEquals(Status.SUCCESS, result.status)
        assertEquals(6.0f, result.data!!.mAmount)
        assertEquals("60 gems", result.data!!.mProductName)
        assertEquals("URI-1", result.data!!.mPartnerOrder)
        // The caller is the app itself unless the query names a package.
        assertEquals("com.oplus.pay", result.data!!.mPackageName)
        // A consumption request needs its sign in this form too.
        assertEquals(Status.ERROR, check(Intent(Intent.ACTION_VIEW, Uri.parse("paycenter://pay?$query"))).status)
    }
}
