package com.oplus.pay.pp.sdk.ui

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.appcompat.app.AlertDialog
import app.appinfo.AppInfo
import app.widget.TapIntervalTracker
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.pp.sdk.statistic.StatisticScene
import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.trace.rumtime.AutoTrace
import com.tencent.mmkv.MMKV
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pay.storage.CacheHelper
import payserver.PayServer
import router.RouteTables

/**
 * The pay entry: a caller app asks for a payment with the pay action and the `payParams` extra;
 * the splash checks the request, asks for consent, preloads the cashier from the server and hands
 * the order to the cashier page (`/TradeCenter/main`). A request that breaks the rules ends the splash.
 */
@RunWith(PayTestRunner::class)
class SplashActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /** The pay intent as a caller app sends it: the app's pay action, its own package, the request. */
    private fun payIntent(request: JSONObject): Intent {
        val action = AppInfo.getMetaDataValue(app, "SENSOR_ACTION")
        val intent = Intent(action).setPackage(app.packageName).putExtra("payParams", request.toString())
        val target = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        return intent.setClassName(target.packageName, target.name)
    }

    private fun request(order: String): JSONObject = JSONObject()
        .put("mType", 1).put("mAmount", 6.0).put("mCountryCode", "CN").put("mCurrencyCode", "CNY")
        .put("mPartnerId", "2031").put("mPartnerOrder", order).put("mSign", "c2lnbg==")
        .put("mNotifyUrl", "https://game.example/notify").put("mPackageName", "com.example.game")
        .put("mAppVersion", "100").put("mCurrencyName", "CNY").put("mSource", "game")
        .put("mProductName", "60 gems").put("mProductDesc", "A pack of 60 gems")
        .put("mToken", "TEST-TOKEN-1000000001")

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** What the start sets up before a pay request: the key-value store, the routes, the server. */
    private fun start(): PayServer {
        MMKV.initialize(app)
        RouteTables.register()
        ARouter.init(app)
        // The duplicate-request gate refuses a request that comes 1 to 1799 ms after the previous one:
        // the previous request here was 2 s ago.
        TapIntervalTracker.elapsedSinceLastTap("TimerObserver")
        SystemClock.sleep(2_000)
        return PayServer.shared()
    }

    @Test
    fun payRequestAsksConsentThenPreloadsTheRequestedOrderFromTheServer() {
        start()
        // A first payment: the statement was not agreed yet (the store outlives a test's app).
        CacheHelper.open().remove("sp_permission")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, payIntent(request("SPLASH-1"))).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // No consent yet: the statement shows and nothing is asked of the server until it is accepted.
        val statement = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(statement.isShowing)
        assertFalse(splash.get().isFinishing)
        val seen = AutoTrace.get().events.size
        statement.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val sent = { AutoTrace.get().events.mapNotNull { it["requestBody"]?.ifEmpty { null } }.map(::JSONObject)
            .firstOrNull { it.optJSONObject("tradeOrderInfo")?.optString("partnerOrder") == "SPLASH-1" } }
        idleUntil { sent() != null }
        val order = sent()!!.getJSONObject("tradeOrderInfo")
        assertEquals("60 gems", order.getString("productName"))
        // The cashier takes amounts in fen.
        assertEquals("600", order.getString("price"))
        assertEquals("TEST-TOKEN-1000000001", sent()!!.getString("userToken"))
        // Preloaded, the splash hands the request to the cashier page and ends.
        val handOff = { AutoTrace.get().events.drop(seen).lastOrNull { it["event_id"] == "event_id_navigator_to_trade_center" } }
        idleUntil { handOff() != null }
        assertEquals("/TradeCenter/main", handOff()!!["path"])
        assertTrue(splash.get().isFinishing)
        // The request's pay trace carries the request's country.
        assertEquals("CN", AutoTrace.get().events.drop(seen).last { it["event_id"] == "event_id_pay_app_trace" }["country_code"])
        // The init's business config is kept: the account verification (real name, password reset) reads its ids.
        assertEquals("pay-risk", ConfigHelper.getRiskAccountAuthInfo()?.businessId)
    }

    /** The results sent back to the caller app (`nearme.pay.response` to its package). */
    private fun responses() = shadowOf(app).broadcastIntents
        .filter { it.action == "nearme.pay.response" && it.`package` == "com.example.game" }
        .map { JSONObject(it.getStringExtra("response")!!) }

    private fun splash(request: JSONObject) = Robolectric.buildActivity(SplashActivity::class.java, payIntent(request)).setup()
        .also { shadowOf(Looper.getMainLooper()).idle() }.get()

    @Test
    fun badRepeatedOrRefusedRequestsEndWithTheErrorResultToTheCaller() {
        start()
        CacheHelper.open().remove("sp_permission")
        val noSign = splash(request("SPLASH-2").apply { remove("mSign") })
        assertTrue(noSign.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        val failure = AutoTrace.get().events.last { it["event_id"] == "event_id_exposure_fail" }
        assertEquals("SPLASH-2", failure["order"])
        assertEquals(StatisticScene.ORD_PAY_PARAMS_ERROR.value, failure["fail_scence"])
        assertEquals(OutcomesCode.CODE_5003.code.toString(), failure["fail_code"])
        assertEquals(OutcomesCode.CODE_5003.code, responses().single().getInt("errCode"))
        assertEquals("SPLASH-2", responses().single().getString("order"))

        // The request again right away: the duplicate gate answers "cancelled" before any consent.
        assertTrue(splash(request("SPLASH-2")).isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(OutcomesCode.CODE_CANCELED.code, responses().last().getInt("errCode"))

        // Later, a user who refuses the statement: the caller gets "permission denied".
        SystemClock.sleep(2_000)
        val refused = splash(request("SPLASH-3"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(refused.isFinishing)
        assertEquals(OutcomesCode.CODE_PERMISSION_DENIED.code, responses().last().getInt("errCode"))
        assertEquals(3, responses().size)
    }

    @Test
    fun requestWithoutTokenTakesTheAccountsToken() {
        start()
        PermissionStatementHelper.saveStatementAgreed()
        val page = splash(request("SPLASH-4").apply { remove("mToken") })
        idleUntil { page.isFinishing }
        assertEquals(listOf("TEST-TOKEN-1000000001"), initTokens("SPLASH-4"))
    }

    /** The user tokens of the cashier inits sent for an order, in order. */
    private fun initTokens(order: String) = AutoTrace.get().events
        .filter { it["event_id"] == "event_id_net_request" && it["url"].orEmpty().endsWith("cashier-pay-init") }
        .map { JSONObject(it["requestBody"]!!) }.filter { it.optJSONObject("tradeOrderInfo")?.optString("partnerOrder") == order }
        .map { it.getString("userToken") }

    @Test
    fun aTokenTheServerRefusesIsReplacedByTheAccountsTokenOnce() {
        val server = start()
        PermissionStatementHelper.saveStatementAgreed()
        server.state().refusedTokens.add("STALE-TOKEN-1")
        try {
            // Refused (20000), the preload takes the account's token, inits again and opens the cashier.
            val page = splash(request("SPLASH-5").put("mToken", "STALE-TOKEN-1"))
            idleUntil { page.isFinishing }
            assertEquals(listOf("STALE-TOKEN-1", "TEST-TOKEN-1000000001"), initTokens("SPLASH-5"))
            assertTrue(AutoTrace.get().events.any { it["event_id"] == "event_id_navigator_to_trade_center" && it["order"] == "SPLASH-5" })
            // The account's token refused too: no second refresh; the caller gets 5005.
            server.state().refusedTokens.add("TEST-TOKEN-1000000001")
            SystemClock.sleep(2_000)
            val again = splash(request("SPLASH-6").put("mToken", "STALE-TOKEN-1"))
            idleUntil { again.isFinishing }
            assertEquals(listOf("STALE-TOKEN-1", "TEST-TOKEN-1000000001"), initTokens("SPLASH-6"))
            assertEquals(OutcomesCode.CODE_5005.code, responses().last().getInt("errCode"))
        } finally {
            server.state().refusedTokens.clear()
        }
    }
}
