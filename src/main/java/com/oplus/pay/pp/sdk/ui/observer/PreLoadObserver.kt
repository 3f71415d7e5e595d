/*
 * Acts as the splash screen's lifecycle observer. onCreate obtains the PayViewModel. startPreLoad
 * then either goes straight to preLoad or first gets a token through TokenObserver. preLoad merges
 * the two preload LiveData into one pair for PreLoadStateHandler. handlePreLoadResult then either
 * refreshes the token and stops, ends through finishWithOutcome, or runs the view model's setup
 * calls and opens the cashier. The activity and icon are held through SoftReferences, so each use
 * reads them again and skips its work once they are cleared. tokenRefreshed lives on the instance,
 * so one observer refreshes at most once.
 */
package com.oplus.pay.pp.sdk.ui.observer

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.marketing.model.request.CashierMarketingParam
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.pp.sdk.model.ErrorCodeInfo
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.statistic.FailExposure
import com.oplus.pay.pp.sdk.ui.SplashActivity
import com.oplus.pay.pp.sdk.usecase.PayInfoConfigUseCase
import com.oplus.pay.pp.sdk.viewmodel.PayViewModel
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse
import java.lang.ref.SoftReference
import pay.facade.TradeFacade

/**
 * The last step of the splash: with the request checked and the statement passed, it reads the
 * account token (from the account, or by logging in), preloads the cashier init and the marketing
 * info together, keeps the init's business config, and hands both to the cashier page (`TradeFacade.navigateToPayPage`). A failure
 * ends the splash with the outcome sent back to the caller.
 */
class PreLoadObserver(
    private val activityRef: SoftReference<SplashActivity>,
    private val icon: SoftReference<ImageView?>,
    private val startTimeProvider: () -> Long
) : CompatAabLifeLifecycle() {

    /** The splash screen's PayViewModel, set when the screen is created. */
    var payViewModel: PayViewModel? = null
        private set

    /** A token that the server refused is refreshed once; a second refusal ends the splash. */
    private var tokenRefreshed = false

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // If the activity reference is already cleared, payViewModel stays null, and preLoad and
        // handlePreLoadResult then return at their first line without loading anything.
        activityRef.get()?.let { payViewModel = ViewModelProvider(it)[PayViewModel::class.java] }
    }

    fun startPreLoad(activity: AppCompatActivity, payParameters: PayParameters?) {
        PayLogUtil.logInfoWithTag(TAG, "startPreLoad")
        // A null request finishes the activity without calling handleOutcome, so unlike
        // finishWithOutcome no outcome reaches the view model.
        if (payParameters == null) {
            PayLogUtil.logErrorWithTag(TAG, "startPreLoad: no pay parameters")
            activityRef.get()?.finish()
            return
        }
        // The function protocol config is observed on its own track; preLoad never waits for it.
        payViewModel?.getFunctionProtocolConfig(payParameters)?.observe(activity) {
            PreLoadFunctionProtocolHandler(it)
        }
        val initParam = PayInfoConfigUseCase.buildSoltaDexParam(payParameters)
        val marketingParam = PayInfoConfigUseCase.buildMarketingParam(
            payParameters, payViewModel?.getActivityPayType(activity), true, true,
            paymentResultExtraInfo = null, cocoinRechargeQuotaList = null
        )
        // isNullOrEmpty sends an empty token down the same path as a missing one.
        if (payParameters.mToken.isNullOrEmpty()) {
            // No token from the caller: the account's token is read (or a login started) first.
            val handler = LocalTokenHandler(
                payParameters, this, LocalTokenErrorHandler(initParam, this, activity, marketingParam)
            )
            TokenObserver(activity).getTokenAsync(activity, payParameters.mSource)
                .observe(activity) { handler(it) }
        } else {
            preLoad(activity, payParameters, initParam, marketingParam)
        }
    }

    /**
     * Asks for the cashier init and the marketing info at once; the result is handled when both
     * have answered (or timed out).
     */
    fun preLoad(
        owner: LifecycleOwner,
        payParameters: PayParameters?,
        initParam: CashierSoltaDexParam,
        marketingParam: CashierMarketingParam
    ) {
        val viewModel = payViewModel ?: return
        val parameters = payParameters ?: return
        // This start time is measured per preload for the handler; the navigation below uses
        // startTimeProvider instead.
        val startTime = System.currentTimeMillis()
        val initLiveData = viewModel.preloadSoltaDex(initParam, PRELOAD_TIMEOUT)
        val marketingLiveData = viewModel.preloadMarketing(marketingParam, PRELOAD_TIMEOUT)
        // Here "done" means a source has emitted at least once, not that its status is final. A
        // pair goes out only after both sides have emitted, and every later emission of either
        // side re-sends it with the other's latest value. For example, init SUCCESS then marketing
        // ERROR sends one pair, and a later init emission sends a second pair.
        val both = MediatorLiveData<Pair<Resource<CashierSoltaDexResponse>?, Resource<CashierMarketingResponse>?>>()
        var initResult: Resource<CashierSoltaDexResponse>? = null
        var marketingResult: Resource<CashierMarketingResponse>? = null
        var initDone = false
        var marketingDone = false
        both.addSource(initLiveData) {
            initResult = it
            initDone = true
            if (marketingDone) both.value = Pair(initResult, marketingResult)
        }
        both.addSource(marketingLiveData) {
            marketingResult = it
            marketingDone = true
            if (initDone) both.value = Pair(initResult, marketingResult)
        }
        val handler = PreLoadStateHandler(startTime, this, parameters, owner, initParam, marketingParam)
        // A MediatorLiveData only listens to its sources while it is observed, so this observe
        // starts delivery, bounded by owner's lifecycle.
        both.observe(owner) { handler(it) }
    }

    fun handlePreLoadResult(
        owner: LifecycleOwner,
        payParameters: PayParameters,
        initParam: CashierSoltaDexParam,
        marketingParam: CashierMarketingParam,
        initStatus: Resource<CashierSoltaDexResponse>?,
        marketingStatus: Resource<CashierMarketingResponse>?
    ) {
        val viewModel = payViewModel ?: return
        val activity = activityRef.get() ?: return
        // Only the init result decides this branch: any status but SUCCESS, a null initStatus
        // included, goes here. marketingStatus, possibly null, is only forwarded to buildPostcard.
        if (initStatus?.status != Status.SUCCESS) {
            // Example: the first ERROR_20000 sets tokenRefreshed and starts a refresh. A second
            // one on this instance skips the refresh and falls through to checkOutcome, because
            // the flag is never reset.
            if (initStatus?.code == ErrorCodeInfo.ERROR_20000.serverCode && !tokenRefreshed) {
                PayLogUtil.logWarnWithTag(TAG, "token refused, refreshing it")
                tokenRefreshed = true
                val handler = RefreshTokenHandler(
                    RefreshTokenErrorHandler(initParam, this, owner, marketingParam), payParameters, this
                )
                TokenObserver(activity).refreshToken(owner).observe(owner) { handler(it) }
                // The return leaves the flow to the refresh handler; nothing below runs for this
                // result.
                return
            }
            val (code, msg) = viewModel.checkOutcome(initStatus?.code, initStatus?.message)
            viewModel.reportFailure(
                code.code.toString(), initStatus?.code ?: "", FailExposure.FAIL_RETURN.value,
                payParameters, initStatus?.message
            )
            finishWithOutcome(payParameters, code, msg)
            return
        }
        // initStatus is non-null here, because its status compared equal to SUCCESS.
        val initInfo = initStatus.data?.cashierInit
        viewModel.getBizConfigInfo(owner, payParameters, initInfo?.cashierInitConfig)
        viewModel.setMerchantInfo(payParameters, initInfo?.merchantInfo, initInfo)
        // ended is read right after each call, so it skips the remaining steps only when the
        // callback ran before that call returned.
        var ended = false
        viewModel.notifyPayResultAndFinish(payParameters, initInfo?.prePayInfo, initInfo) {
            ended = true
            finishWithOutcome(payParameters, OutcomesCode.CODE_5003, null)
        }
        if (ended) return
        viewModel.processPayCallback(payParameters, initInfo?.processToken) {
            ended = true
            finishWithOutcome(payParameters, OutcomesCode.CODE_5005, null)
        }
        if (ended) return
        viewModel.resetPayState(payParameters, initInfo?.prePayToken)
        PayLogUtil.logInfoWithTag(TAG, "preload done, opening the cashier")
        TradeFacade.navigateToPayPage(
            activity,
            payParameters.toJsonString(),
            startTime = startTimeProvider().toString()
        ) {
            viewModel.buildPostcard(payParameters, initStatus.data, marketingStatus?.data, this)
        }
        // The splash finishes as soon as the cashier page is asked for.
        activity.finish()
    }

    /** The account gave no token: the caller gets "not logged in". */
    fun reportTokenError(statisticScene: String, msg: String?, payParameters: PayParameters) {
        PayLogUtil.logErrorWithTag(TAG, "reportTokenError: $statisticScene $msg")
        // The caller's scene is the first argument and CODE_1200 the fail code, and the same code
        // goes to finishWithOutcome.
        payViewModel?.reportFailure(
            statisticScene, OutcomesCode.CODE_1200.code.toString(), FailExposure.FAIL_RETURN.value,
            payParameters, msg
        )
        finishWithOutcome(payParameters, OutcomesCode.CODE_1200, msg)
    }

    /**
     * The steps run in order: hide the icon, hand the outcome to the view model, then finish; each
     * is skipped if its reference is gone.
     */
    private fun finishWithOutcome(payParameters: PayParameters, code: OutcomesCode, msg: String?) {
        icon.get()?.visibility = android.view.View.GONE
        payViewModel?.handleOutcome(payParameters, code, msg, true)
        activityRef.get()?.finish()
    }

    companion object {
        const val TAG = "PreLoadObserver"

        /** Each preload request gives up after this long (ms). */
        private const val PRELOAD_TIMEOUT = 10_000L
    }
}
