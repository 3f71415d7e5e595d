/*
 * Drives view model calls through their use cases and the real repository against the shared
 * PayServer state, seeds that state directly, and reads it back after each call. Every test gets
 * its own user and process token from setUp, so records never cross tests. The local await hands
 * back the whole Resource, so tests can assert ERROR as well as read data.
 */
package com.oplus.pay.subscription

import account.CoCoinDetailParam
import account.ProcessTokenParams
import android.os.Looper
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.model.ApplyRefundParam
import com.oplus.pay.subscription.model.CoCoinRechargeOrderDetailParam
import com.oplus.pay.subscription.model.RefundProcessParam
import com.oplus.pay.subscription.viewmodel.CoCoinDetailViewModel
import com.oplus.pay.subscription.viewmodel.RefundViewModel
import com.oplus.pay.subscription.model.request.AutoRenewUnsign
import com.oplus.pay.subscription.model.Points
import com.oplus.pay.subscription.model.request.MenuTree
import com.oplus.pay.subscription.model.request.SubscribeInfo
import com.oplus.pay.subscription.viewmodel.SubscribeGoodsViewModel
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.subscription.viewmodel.VouListViewModel
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import payserver.Account
import payserver.PayServer
import payserver.SubscriptionEndpoints
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import subscription.repository.SubscriptionRepositoryImpl

/**
 * The pay centre's view models (as the home, bill, voucher, coin and refund screens use them) through their use
 * cases and subscription.repository.SubscriptionRepositoryImpl, against the server stand-in.
 */
@RunWith(PayTestRunner::class)
class PayCentreViewModelTest {

    private lateinit var server: PayServer
    private lateinit var account: Account
    private lateinit var token: String

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        server = PayServer.shared()
        // A nanosecond suffix keeps each test's user, and so its records, apart.
        val user = "vm-" + System.nanoTime()
        account = server.state().account(user)
        // setUp fails with a null-pointer error if the token call brings back no data.
        token = await(SubscriptionRepositoryImpl().getProcessToken(ProcessTokenParams(user, "CN"))).data!!.processToken!!
    }

    /**
     * Returns the first Resource whose status is not LOADING, SUCCESS or ERROR alike, within ten
     * seconds of wall time.
     */
    private fun <T> await(live: LiveData<Resource<T>>): Resource<T> {
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // Runs only the main-looper work already due, without moving the clock on; the loop
            // then gives background threads 10 ms.
            shadowOf(Looper.getMainLooper()).idle()
            val v = live.value
            if (v != null && v.status != Status.LOADING) return v
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun voucherListsSplitUsableFromUsed() {
        account.vouchers.add(Account.Voucher("V1", 100, 0))
        // V2 is marked used, so it belongs only in the used list.
        account.vouchers.add(Account.Voucher("V2", 300, 1000).apply { used = true })
        val vm = VouListViewModel()
        vm.productId.value = token
        vm.token.value = "CN"
        val usable = await(vm.queryNormal()).data!!.voucherList.map { it.id }
        assertTrue("V1" in usable && "V2" !in usable)
        assertEquals(listOf("V2"), await(vm.queryUsed()).data!!.voucherList.map { it.id })
    }

    @Test
    fun refundTakesTheCoinsBackOnce() {
        val before = account.coinBalance
        // Credits the account through the recharge endpoint and keeps its pay request id, which
        // every refund call below names.
        val payReqId = SubscriptionEndpoints.recharge(server.state(), account, "alipay", 6000).payReqId
        val refund = RefundViewModel()
        val detail = await(refund.queryRechargeOrderDetail(CoCoinRechargeOrderDetailParam(token, payReqId, "60.00", "CN"))).data!!
        // The 6000 recharged shows as 60.00, on the same hundred-to-one scale that the balance
        // check below uses.
        assertEquals("60.00", detail.refundableAmount)

        val applied = await(refund.applyRefund(ApplyRefundParam(token, payReqId, 60, "mistake", "CN"))).data!!
        val process = await(refund.processRefund(RefundProcessParam(token, payReqId, applied.refundId, "CN"))).data!!
        assertEquals("OK", process.refundStatus)
        // The refund takes off exactly what the recharge put on.
        assertEquals(before, account.coinBalance)

        val coins = await(CoCoinDetailViewModel().loadCoCoinDetail(CoCoinDetailParam(token, null, "20", "CN"))).data!!
        assertEquals("10.00", coins.balance) // the new account's 1000 fen, in coins
        // The refund's debit comes ahead of the recharge's credit.
        assertEquals(listOf("-60.00", "+60.00"), coins.detailList!!.map { it.amount }) // 60 whole coins back

        // A second application on the same pay request must fail, even for 1.
        val again = await(refund.applyRefund(ApplyRefundParam(token, payReqId, 1, "again", "CN")))
        assertEquals(Status.ERROR, again.status)
    }

    @Test
    fun refundStatusForStatisticsTellsPartialFromFull() {
        val vm = RefundViewModel()
        // Equal total and refunded amounts, 60 and 60, give 2; 20 of 60 gives 3; an offline refund
        // gives 5 with no refunded amount; no status gives 0.
        assertEquals("2", vm.convertRefundStatus(RefundStatus.OK.status, "60", "60"))
        assertEquals("3", vm.convertRefundStatus(RefundStatus.OK.status, "60", "20"))
        assertEquals("5", vm.convertRefundStatus(RefundStatus.OFFLINE.status, "60", null))
        assertEquals("0", vm.convertRefundStatus(null, "60", null))
    }

    @Test
    fun billsComeInMonthGroupsNewestFirstAndPageOnToOlderOnes() {
        // Creates a 600 order and backdates its createTime to the given local time. It then opens
        // a pay request for it and, when paid is set, marks that request paid by the channel.
        fun order(at: String, paid: Boolean) = server.state().newOrder(account, "P-$at", "Gems", "CN", "CNY", 600).apply {
            createTime = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(at)!!.time
            server.state().newPayRequest(this)
            if (paid) server.state().channelPaid(payReqId)
        }
        val jan = order("2026-01-15 12:00", true)
        val febFailed = order("2026-02-10 12:00", false)
        val febPaid = order("2026-02-20 12:00", true)
        // An order with no pay request, which the month groups below must leave out.
        server.state().newOrder(account, "P-none", "Gems", "CN", "CNY", 600)
        val vm = SubscriptionViewModel()

        val all = await(vm.loadBillList(token, "CN", 20, "ALL", null, null)).data!!.monthlyGroups!!
        assertEquals(listOf("2026-02", "2026-01"), all.map { it.month })
        // Within a month the later bill comes first.
        assertEquals(listOf(febPaid.payReqId, febFailed.payReqId), all[0].orderInfoList!!.map { it.payReqId })
        // The PAYMENT_FAILURE filter keeps only the bill whose pay request was never paid.
        val failed = await(vm.loadBillList(token, "CN", 20, "PAYMENT_FAILURE", null, null)).data!!.monthlyGroups!!
        assertEquals(listOf(febFailed.payReqId), failed.flatMap { it.orderInfoList!! }.map { it.payReqId })
        // Paging from febFailed's createTime leaves febFailed itself out and returns only older
        // bills, here just jan.
        val older = await(vm.loadBillList(token, "CN", 20, "ALL", null, febFailed.createTime)).data!!.monthlyGroups!!
        assertEquals(listOf(jan.payReqId), older.flatMap { it.orderInfoList!! }.map { it.payReqId })
    }

    @Test
    fun unsignMovesTheContractToTheEndedListAndLowersTheMenuCount() {
        account.subscriptions["C1"] = Account.Subscription("C1", "vip", "alipay")
        account.subscriptions["C2"] = Account.Subscription("C2", "music", "wxpay")
        val vm = SubscriptionViewModel()
        // Reads the num of the SUBSCRIBE_INFO_FUNCTION entry, a string, from a fresh menu load on
        // each call.
        fun count() = await(vm.loadSubscribeMenu(MenuTree(token, "CN"))).data!!.subscribeAndOrder!!
            .subscribeAndOrderMenuList!!.first { it.menuCode == "SUBSCRIBE_INFO_FUNCTION" }.num
        assertEquals("2", count())
        // Unsigning C1 drops the count from 2 to 1 and moves C1 to the unsigned goods list.
        assertEquals(Status.SUCCESS, await(vm.unsignAutoRenew(AutoRenewUnsign(token, "Mvip", "C1", "CN"))).status)
        assertEquals("1", count())
        val goods = await(SubscribeGoodsViewModel().loadSubscribeGoods(SubscribeInfo(token, "CN"))).data!!
        assertEquals(listOf("C2"), goods.signedGoodsList!!.map { it.contractCode })
        assertEquals(listOf("C1"), goods.unsignedGoodsList!!.map { it.contractCode })
        assertEquals(Status.ERROR, await(vm.unsignAutoRenew(AutoRenewUnsign(token, "Mvip", "C1", "CN"))).status)
    }

    @Test
    fun pointsGroupByMonthWithTotalsAndPageFromTheLastShownRecord() {
        val t = { at: String -> SimpleDateFormat("yyyy-MM-dd HH:mm").parse(at)!!.time }
        // The ledger holds +50 in one month and +30 and -20 in the next, so the balance is 50 + 30
        // - 20 = 60.
        SubscriptionEndpoints.credit(account, 50, t("2026-01-05 10:00"), "sign-in")
        SubscriptionEndpoints.credit(account, 30, t("2026-02-03 10:00"), "purchase")
        SubscriptionEndpoints.credit(account, -20, t("2026-02-08 10:00"), "redeem")
        val vm = SubscriptionViewModel()

        // A page size of 2 with no cursor takes the two newest records, which both fall in the
        // later month.
        val first = await(vm.loadPoints(Points(token, "CN", "2", null))).data!!
        assertEquals(60, first.amount)
        assertEquals(listOf("2026-02"), first.groups!!.map { it.month })
        // Credits and debits are totalled apart, both as positive numbers: 30 added and 20 taken.
        assertEquals(30 to 20, first.groups!![0].addTotAmount to first.groups!![0].subTotAmount)
        // The next page's cursor is the createTimeTimestamp of the last record shown, the +30 one.
        val cursor = first.groups!!.last().creditsList!!.last().createTimeTimestamp
        val next = await(vm.loadPoints(Points(token, "CN", "2", cursor))).data!!
        // Only the first month's record remains, so the cursor record is not repeated.
        assertEquals(listOf("sign-in"), next.groups!!.flatMap { it.creditsList!! }.map { it.description })
    }
}
