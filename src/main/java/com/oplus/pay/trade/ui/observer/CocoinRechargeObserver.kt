/*
 * Runs a coin recharge page. On creation it wires the toolbar, banner, submit button and
 * observers, then starts four loads: balance, config, protocol url and notice. Their loaded flags
 * are zipped, so the quota grid, hint and protocol text appear only when all four are true.
 * Picking a quota writes a converted local amount into the shared PayRequest. Submitting needs
 * agreement state 2 and places a recharge order, which rewrites the request's order fields and
 * initializes the cashier. On success it posts a recalculation event, and the calculate card's
 * completion event triggers navigation to the pay page. Failures swap the scroll view for an
 * abnormal view whose retry button reloads the page or re-places the order.
 */
package com.oplus.pay.trade.ui.observer

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import button.ButtonHelper
import com.oplus.pay.trade.ui.cards.CalculateCardFragment
import cocoins.CoCoinsBalanceParam
import cocoins.CoCoinsConfigParam
import pay.ui.cashier.CashierViews
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.Postcard
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.CashierShowType
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.PaymentProductCode
import com.nearme.common.util.AppContextUtil
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.response.FunctionProtocolType
import com.oplus.pay.marketing.model.request.CoinBannerParam
import com.oplus.pay.marketing.model.response.CashierFooterInfo
import com.oplus.pay.mba.MbaLauncher
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.settings.PaySettingsFacade
import mq.WebViewContainerHelper
import com.oplus.pay.subscription.model.request.TradeOrderInfo
import com.oplus.pay.trade.event.CardEventBus
import com.oplus.pay.trade.event.CardEvent
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.PrePayInfo
import com.oplus.pay.trade.ui.cocoin.adapter.CocoinBannerAdapter
import com.oplus.pay.trade.ui.cocoin.adapter.CocoinQuotaAdapter
import com.oplus.pay.trade.ui.cocoin.adapter.CoinItem
import com.oplus.pay.trade.ui.cocoin.adapter.EditType
import com.oplus.pay.trade.ui.cocoin.broadcast.CocoinRechargeBroadCast
import com.oplus.pay.trade.usecase.CalculateUseCase
import com.oplus.pay.trade.utils.ExchangeTransformHelper
import com.oplus.pay.trade.utils.RateFormatUtil
import com.oplus.pay.trade.viewmodel.CocoinRechargeViewModel
import com.oplus.pay.trade.viewmodel.NoticeViewModel
import com.oplus.pay.ui.util.UiHelper
import com.oplus.pay.ui.view.AbnormalView
import decoration.GridSpaceItemDecoration
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import loading.LoadingDialogHelper
import app.appinfo.AppInfo
import network.NetworkUtils
import numeric.toSafeBigDecimal
import app.currency.CurrencyHelper
import org.json.JSONObject
import pay.facade.TradeFacade
import app.widget.DebouncedClickListener
import app.widget.LinkTouchMovementMethod
import java.lang.ref.SoftReference
import java.math.BigDecimal

/**
 * Lifecycle observer that reaches the activity only through a SoftReference, so each use re-reads
 * activityRef.get() and skips its work when that returns null. isReconstruction selects the
 * cached-data path in onCreate and gates reconstructPage.
 */
internal class CocoinRechargeObserver(
    private val activityRef: SoftReference<AppCompatActivity>,
    private val viewWrapper: CashierViews,
    private val viewModel: CocoinRechargeViewModel,
    private val noticeViewModel: NoticeViewModel,
    private val isReconstruction: Boolean
) : CompatAabLifeLifecycle() {

    /**
     * Partner id the request held before a successful recharge order replaced it with the merchant
     * number. It stays null until an order succeeds, and enterTradeCenter sends it as
     * original_partnerid.
     */
    private var previousPartnerId: String? = null

    /**
     * Assigned in initActivityReceiver from an activity-scoped ViewModelProvider, so it is the
     * same bus instance any fragment of that activity gets. While it is null, sendRefreshEvent and
     * subscribeEvents do nothing.
     */
    private var cardEventBus: CardEventBus? = null

    /**
     * Created on first access, which is the registration in initActivityReceiver. onDestroy
     * unregisters this same instance, so it must remain one object for the observer's lifetime.
     * NONE mode adds no locking, so first access is expected on a single thread.
     */
    private val outcomesReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        CocoinRechargeBroadCast(activityRef, viewModel)
    }

    /**
     * The lazy value is computed once. If the activity is already gone at first use, it stays null
     * for good and every later show or dismiss is skipped. A touch outside the dialog does not
     * close it.
     */
    private val loadingDialog: Dialog? by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let {
            LoadingDialogHelper.createLoadingDialog(
                it,
                R.style.loading_dialog,
                R.layout.opay_lib_ui_activity_splash_loading_bg,
                R.drawable.opay_lib_ui_pp_loading_shape_bg,
                R.id.iv_loading
            )
        }?.apply {
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Position in coinItemList recorded by refreshSelectedItem when a preset quota is chosen. -1
     * means none is recorded, and it is reset to -1 after the edit item takes over.
     */
    private var selectedCoinIndex: Int = -1

    /**
     * Set by showExchangeRate or showCurrencyHint. updateHint then writes the hint only once, even
     * though the zip observer can fire repeatedly and showExchangeRate appends to the text already
     * present.
     */
    private var hintShown: Boolean = false

    /**
     * The adapter writes to the view model's selectedCoinItem through a MutableLiveData cast.
     * Typed amounts go to updateCoinValue and item taps go to onCoinItemClicked. Both callbacks
     * end in the selectedCoinItem observer in initObserver.
     */
    private val quotaAdapter: CocoinQuotaAdapter by lazy {
        CocoinQuotaAdapter(
            viewModel.selectedCoinItem as MutableLiveData<CoinItem>,
            { price -> onOtherMoneyWatcherInternal(price) },
            { item -> onCoinItemClickedInternal(item) },
            viewWrapper.keyboard
        )
    }

    /**
     * A banner tap hands its link's urls to openUri starting at index 0. Details whose linkUrl is
     * null are dropped first, so the indices count only usable urls.
     */
    private val bannerAdapter: CocoinBannerAdapter by lazy {
        CocoinBannerAdapter { _, link ->
            activityRef.get()?.let { openUri(it, link.linkDetail.mapNotNull { detail -> detail.linkUrl }, 0) }
        }
    }

    /**
     * Holds the pay type list from a successful cashier init. Nothing observes it; getPreParams
     * only reads its current value to pass the list on to the pay page.
     */
    private val payTypesLiveData = MediatorLiveData<Resource<V2PayTypesAggregate>>()

    private fun onCoinItemClickedInternal(item: CoinItem) {
        viewModel.onCoinItemClicked(item)
    }

    /**
     * The amount typed in the custom field becomes the edit item's coin value.
     */
    private fun onOtherMoneyWatcherInternal(price: Float) {
        viewModel.updateCoinValue(price)
    }

    /**
     * Initializes the cashier for the order just placed. On success it dismisses loading, reports,
     * applies prepay info, then applies the process token, which stores the token on the request.
     * It also sets retry to reload mode, stores the pay types and posts the refresh event last. On
     * error it reports, toasts and finishes the activity with CODE_5003, so this step has no
     * retry.
     */
    private fun observeCashierSoltaDex(owner: LifecycleOwner, request: PayRequest) {
        val param = buildCashierSoltaDexParam(request)
        val result = TradeFacade.initCashierPay(param)

        result.observe(owner) { status ->
            when (status.status) {
                Status.SUCCESS -> {
                    // A success without data returns before anything else, so the loading dialog
                    // stays visible.
                    val initInfo = status.data ?: return@observe
                    dismissLoadingDialog()
                    viewModel.reportKebiAuthSuccess(initInfo.cashierInit?.processToken ?: "")
                    applyPrePayInfo(request, initInfo.cashierInit?.prePayInfo)
                    applyProcessToken(request, initInfo.cashierInit?.processToken)
                    // From now on the abnormal view's retry reloads the page instead of ordering
                    // again.
                    setAbnormalRetry(false)
                    payTypesLiveData.value = Resource.success(status.data?.payTypeList)
                    sendRefreshEvent()
                }
                Status.ERROR -> {
                    dismissLoadingDialog()
                    val processToken = status.data?.cashierInit?.processToken ?: ""
                    viewModel.reportKebiAuthFail(processToken, status.message ?: "")
                    ToastUtil.show(status.message)
                    finishWithOutcome(request, OutcomesCode.CODE_5003, "recharge trade authentication fail")
                }
                else -> Unit
            }
        }
    }

    /**
     * Turns the config's amount strings into quota items through toSafeBigDecimal and Float, then
     * appends a zero-valued edit item for the custom amount. For example ["6","30"] gives 6f, 30f
     * and then the edit item at 0f, while an empty list gives only the edit item. A null list
     * yields null and is published as such.
     */
    private fun updateQuotaList(recharge: List<String>?) {
        val resList = recharge?.map { amount ->
            CoinItem(amount.toSafeBigDecimal().toFloat())
        }?.plus(CoinItem(0f, type = EditType(1)))

        // 刷新时选中原先选中的额度
        val curr = viewModel.selectedCoinItem.value
        // A new item matches only when both coinCount and type equal the current selection's. The
        // match is marked checked and becomes the selected value, so the selection points at an
        // object inside the new list. With no match nothing is checked, and selectDefaultCoin then
        // falls back to the first item.
        if (curr != null) {
            resList?.forEach {
                if (it.coinCount == curr.coinCount && it.type == curr.type) {
                    // 更新当前选中的额度选项样式
                    it.isChecked = true
                    viewModel.selectedCoinItem.value = it
                }
            }
        }
        (viewModel.coinItemList as MutableLiveData<List<CoinItem>>).value = resList
    }

    /**
     * Appends a rate phrase to the hint text already shown. A rate above 1 uses R.string.kebis,
     * and a rate above 0 up to 1 uses R.string.kebi; for example, 10 takes the kebis unit. A rate
     * of 0 or below appends nothing. When the config has no rate, it returns without setting
     * hintShown, so a later updateHint tries again.
     */
    private fun showExchangeRate() {
        val rate = viewModel.configData.value?.cocoinExchangeRate ?: return
        val appendText = if (rate.toFloat() > 0) {
            val unit = if (rate.toFloat() > 1) {
                AppRuntime.getAppContext().getString(R.string.kebis)
            } else {
                AppRuntime.getAppContext().getString(R.string.kebi)
            }
            AppRuntime.getAppContext().getString(R.string.kebi_transe, RateFormatUtil.format(rate.toFloat()) + " " + unit)
        } else {
            ""
        }
        // The span runs from the end of the original text to the end of the builder, so only the
        // appended phrase is recolored. When hintText or its text is null, no span is set.
        val originText = viewWrapper.hintText?.text
        val builder = SpannableStringBuilder(originText).append(appendText)
        val activity = activityRef.get()
        if (activity != null && originText != null) {
            builder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(activity, R.color.opay_lib_ui_channel_title_text_color)),
                originText.length,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        viewWrapper.hintText?.apply {
            text = builder
        }
        hintShown = true
    }

    /**
     * Hint used outside the China flavor. It shows the charge prompt, followed by a rate phrase
     * built from converting one coin to the request's currency. When the conversion's first value
     * is null, only the prompt is shown and the span covers an empty range at its end.
     */
    private fun showCurrencyHint() {
        val currencyCode = viewModel.payRequestData.value?.mCurrencyCode ?: ""
        val partnerId = viewModel.payRequestData.value?.mPartnerId ?: ""
        val siteCode = viewModel.payRequestData.value?.mCountryCode
        // In the returned pair, as exchangeCocoinAmount reads it, first is the converted amount
        // (null when no conversion is found) and second is the currency code.
        val mCocoinRate = ExchangeTransformHelper.convertCciToLocal("1", currencyCode, partnerId, siteCode ?: "")
        val appendText: String =
            if (mCocoinRate.first == null) {
                AppRuntime.getAppContext().getString(R.string.please_select_charge_money)
            } else {
                val cocoinName =
                    AppRuntime.getAppContext().getString(R.string.os_kebi_transe, mCocoinRate.second, mCocoinRate.first)
                AppRuntime.getAppContext().getString(R.string.please_select_charge_money) + cocoinName
            }
        val builder = SpannableStringBuilder(appendText)
        builder.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    AppRuntime.getAppContext(),
                    R.color.opay_ft_trade_center_trade_pay_info_text_color
                )
            ),
            AppRuntime.getAppContext().getString(R.string.please_select_charge_money).length,
            appendText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        viewWrapper.hintText?.apply {
            text = builder
        }
        hintShown = true
    }

    /**
     * Loads the coin balance. Offline, it toasts and shows the no-network view without requesting.
     * A success with a balance sets cocoinBalance, which updates the name text through its
     * observer, and sets balanceLoaded for the zip. A success without a balance counts as a server
     * error and is reported. On any failure balanceLoaded stays unset, so the zipped render never
     * runs.
     */
    private fun observeCocoinBalance(owner: LifecycleOwner) {
        if (NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            val token = viewModel.payRequestData.value?.mToken ?: ""
            val siteCode = viewModel.payRequestData.value?.mCountryCode ?: ""
            val result = viewModel.requestCoinsBalance(CoCoinsBalanceParam(token, siteCode))
            result.observe(owner) { status ->
                when (status.status) {
                    Status.SUCCESS -> {
                        val balance = status.data?.balance
                        if (balance != null) {
                            viewModel.cocoinBalance.value = balance
                            viewModel.balanceLoaded.value = true
                        } else {
                            showServerErrorView()
                            val proToken = viewModel.payRequestData.value?.processToken ?: ""
                            viewModel.reportKebiNoBalance(proToken)
                        }
                    }
                    Status.ERROR -> {
                        PayLogUtil.e("CocoinRechargeObserver", "${status.message}")
                        showServerErrorView()
                    }
                    else -> Unit
                }
            }
        } else {
            ToastUtil.showToast(R.string.net_error)
            showNoNetworkView()
        }
    }

    /**
     * Loads the banner. An ERROR result only logs and sets no flag, because the banner is not one
     * of the four zipped flags. Only the offline branch replaces the page with the no-network
     * view.
     */
    private fun observeCoinBanner(owner: LifecycleOwner) {
        if (NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            val token = viewModel.payRequestData.value?.mToken ?: ""
            val siteCode = viewModel.payRequestData.value?.mCountryCode ?: ""
            val param = CoinBannerParam(userToken = token, countryCode = siteCode)
            val result = viewModel.requestCoinBanner(param)
            result.observe(owner) { status ->
                when (status.status) {
                    Status.SUCCESS -> {
                        viewModel.bannerInfo.value = status.data?.banner
                    }
                    Status.ERROR -> {
                        PayLogUtil.e("CocoinRechargeObserver", "${status.message}")
                    }
                    else -> Unit
                }
            }
        } else {
            ToastUtil.showToast(R.string.net_error)
            showNoNetworkView()
        }
    }

    /**
     * The four flags must all be true before rendering. updateQuotaList runs before
     * refreshQuotaRecycler because the list value is set synchronously, and the recycler picks its
     * column count from the new list's size. The zip fires again whenever a flag is re-set, for
     * example after a reload; hintShown keeps the hint from being rebuilt.
     */
    private fun observeZippedServerData(owner: LifecycleOwner) {
        val zippedLiveData = viewModel.zipLiveData(
            viewModel.balanceLoaded,
            viewModel.configLoaded,
            viewModel.protocolLoaded,
            viewModel.noticeLoaded
        )
        zippedLiveData.observe(owner) {
            if (it.first == true && it.second == true && it.third == true && it.fourth == true) {
                setProtocolText()
                updateHint()
                updateQuotaList(viewModel.configData.value?.cocoinRechargeQuota)
                refreshQuotaRecycler()
                addRecyclerDecoration()
                viewWrapper.scrollView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Any emission of speakInfo counts as the notice being loaded, whatever its content.
     */
    private fun observeNotificationStatus(owner: LifecycleOwner) {
        val statusLiveData = noticeViewModel.speakInfo
        statusLiveData.observe(owner) {
            viewModel.noticeLoaded.value = true
        }
    }

    /**
     * Loads the config, keyed by partner id and country code. A success stores the data, which
     * holds the exchange rate and quota amounts, and sets configLoaded. An error shows the server
     * error view, and configLoaded stays unset.
     */
    private fun observeCocoinRechargeConfig(owner: LifecycleOwner) {
        if (NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            val param = CoCoinsConfigParam(
                viewModel.payRequestData.value?.mPartnerId ?: "",
                viewModel.payRequestData.value?.mCountryCode ?: ""
            )
            val result = viewModel.requestCoinsConfig(param)
            result.observe(owner) { status ->
                when (status.status) {
                    Status.SUCCESS -> {
                        viewModel.configData.value = status.data
                        viewModel.configLoaded.value = true
                    }
                    Status.ERROR -> {
                        PayLogUtil.e("CocoinRechargeObserver", "${status.message}")
                        showServerErrorView()
                    }
                    else -> Unit
                }
            }
        } else {
            ToastUtil.showToast(R.string.net_error)
            showNoNetworkView()
        }
    }

    /**
     * Agreement dialog shown when submit is pressed before state 2 is reached. The report's last
     * argument tells which action happened: "0" is the link, "1" is cancel and "2" is agree.
     * Agreeing checks the box, sets state 2 so later submits skip this dialog, and places the
     * order right away. The dialog is not cancelable, so only its two buttons close it.
     */
    private fun showProtocolDialog(owner: LifecycleOwner) {
        val buttonListener =
            DialogInterface.OnClickListener { dialog, which ->
                PayLogUtil.d("CocoinRechargeObserver", "which=$which")
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog?.dismiss()
                        PayLogUtil.i("CocoinRechargeObserver", "BUTTON_NEGATIVE")
                        viewModel.reportRechargeAgreementDialogClick(
                            viewModel.payRequestData.value?.processToken ?: "",
                            viewModel.cocoinBalance.value ?: "",
                            viewModel.selectedCoinItem.value?.coinCount.toString(),
                            "1"
                        )
                        return@OnClickListener
                    }

                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog?.dismiss()
                        PayLogUtil.i("CocoinRechargeObserver", "BUTTON_POSITIVE")
                        viewModel.reportRechargeAgreementDialogClick(
                            viewModel.payRequestData.value?.processToken ?: "",
                            viewModel.cocoinBalance.value ?: "",
                            viewModel.selectedCoinItem.value?.coinCount.toString(),
                            "2"
                        )
                        viewWrapper.agreementCheckBox?.isChecked = true
                        viewModel.protocolCheckState.value = 2
                        startCocoinRecharge(owner)
                        return@OnClickListener
                    }
                    else -> return@OnClickListener
                }
            }
        // Without an activity the builder is null and the whole show chain below is skipped.
        val builder = activityRef.get()?.let {
            COUIAlertDialogBuilder(it, UiHelper.getDialogStyle(it, false))
        }
        val clickableSpan = activityRef.get()?.let {
            buildProtocolText(it) {
                // The link reads jumpUrlData when tapped rather than when the dialog is built, and
                // reports "0" even when no url is set.
                viewModel.jumpUrlData.value?.let { protocolUrl ->
                    activityRef.get()?.let { activity ->
                        openProtocolPage(
                            protocolUrl,
                            activity,
                            viewModel.payRequestData.value?.mCountryCode ?: ""
                        )
                    }
                }
                viewModel.reportRechargeAgreementDialogClick(
                    viewModel.payRequestData.value?.processToken ?: "",
                    viewModel.cocoinBalance.value ?: "",
                    viewModel.selectedCoinItem.value?.coinCount.toString(),
                    "0"
                )
            }
        }
        // The message TextView is looked up on the shown dialog and given LinkTouchMovementMethod.
        // Without a movement method the clickable span in the message would not react to taps.
        builder?.setTitle(R.string.opay_trade_center_cocoin_user_protocol)?.setMessage(clickableSpan)
            ?.setNegativeButton(R.string.cancel, buttonListener)
            ?.setPositiveButton(R.string.opay_trade_center_agree_and_continue, buttonListener)?.setCancelable(false)?.show()
            ?.findViewById<TextView>(android.R.id.message)
            ?.movementMethod = LinkTouchMovementMethod()
        builder?.onDialogShown()
    }

    /**
     * When cashier init returns prepay info, a request that came without a prepay token first asks
     * for a sign of its partner order, and then prepay starts. A null prepayInfo does nothing.
     */
    private fun applyPrePayInfo(request: PayRequest, prePayInfo: PrePayInfo?) {
        prePayInfo?.let {
            if (request.prePayToken.isNullOrEmpty()) {
                prePayInfo.partnerOrder?.let { viewModel.requestSign(request.mPartnerOrder, it) }
            }
            viewModel.startPrePay(it, request)
        }
    }

    /**
     * Only a non-empty token is applied. The key is rotated with the token, order and prepay
     * token, and then the token is stored on the request. Later reports and the pay page request
     * JSON carry it.
     */
    private fun applyProcessToken(request: PayRequest, cashierSoltaDexToken: String?) {
        if (!cashierSoltaDexToken.isNullOrEmpty()) {
            viewModel.rotateKey(
                cashierSoltaDexToken,
                request.mPartnerOrder,
                request.prePayToken
            )
            request.processToken = cashierSoltaDexToken
        }
    }

    /**
     * Places the recharge order. Offline, it switches retry to re-order mode, clears
     * isRechargeOrdered and shows the no-network view. Otherwise it shows loading and requests the
     * order with the amount in hundredths. The dialog is dismissed here only on error; on success
     * it is dismissed when cashier init answers.
     */
    private fun startCocoinRecharge(owner: LifecycleOwner) {
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            ToastUtil.showToast(R.string.net_error)
            setAbnormalRetry(true)
            viewModel.isRechargeOrdered.value = false
            showNoNetworkView()
            return
        }
        PayLogUtil.i("CocoinRechargeObserver", "cocoin recharge trade start")
        viewModel.payRequestData.value?.let { request ->
            val token = request.mToken ?: ""
            // mAmount is the converted local amount written by exchangeCocoinAmount, not the coin
            // count. It is scaled by 100 and rounded up: 12.34 gives 1234 and 6.005 gives 601.
            val chargeCount = BigDecimal(viewModel.payRequestData.value?.mAmount?.toString())
                .multiply(BigDecimal(100)).setScale(0, BigDecimal.ROUND_UP).toPlainString().toInt()
            val siteCode = request.mCountryCode ?: ""
            val productName = activityRef.get()?.resources?.getString(R.string.opay_paysub_kebi_recharge) ?: ""

            showLoadingDialog()

            val result = viewModel.requestCocoinRecharge(token, chargeCount, siteCode, productName)
            result.observe(owner) { status ->
                when (status.status) {
                    Status.SUCCESS -> {
                        PayLogUtil.i("CocoinRechargeObserver", "cocoin recharge trade SUCCESS")
                        val chargeResponse = status.data ?: return@observe
                        viewModel.reportKebiOrderSuccess(request.processToken ?: "")
                        viewModel.isRechargeOrdered.value = true

                        // These writes change the PayRequest object held by payRequestData in
                        // place. Everything read later, including cashier init, the sign request
                        // and the pay page JSON, sees the recharge order's values. The old partner
                        // id is kept first because it is overwritten by the merchant number.
                        request.mPartnerOrder = chargeResponse.partnerOrder
                        request.prePayToken = chargeResponse.prePayToken

                        previousPartnerId = request.mPartnerId
                        request.mPartnerId = chargeResponse.merchantNo

                        observeCashierSoltaDex(owner, request)
                    }
                    Status.ERROR -> {
                        dismissLoadingDialog()
                        viewModel.reportKebiOrderFail(request.processToken ?: "", status.message ?: "")
                        PayLogUtil.e("CocoinRechargeObserver", "ERROR data ${status.message}")
                        // The retry mode is not changed here. It stays whichever setAbnormalRetry
                        // set last: reload from onCreate or a cashier success, or re-order after
                        // an offline submit.
                        showServerErrorView()
                    }
                    else -> Unit
                }
            }
        } ?: PayLogUtil.e("CocoinRechargeObserver", "payRequestLiveData value is null")
    }

    private fun showLoadingDialog() {
        loadingDialog?.apply {
            // Cancelling the loading dialog needs no extra handling.
            setOnCancelListener { }
            show()
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing. A dialog that was never created or is
     * already hidden is left alone.
     */
    private fun dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    private fun showNoNetworkView() {
        showAbnormalView(2)
    }

    private fun showServerErrorView() {
        showAbnormalView(1)
    }

    /**
     * Hides the page content and shows the abnormal view. The toolbar is reset to a bare back
     * arrow with its menu cleared. initMenu puts the menu back once a delayed retry check passes.
     */
    private fun showAbnormalView(type: Int, message: String = "") {
        initToolbar()
        viewWrapper.scrollView?.visibility = View.GONE
        viewWrapper.abnormalView?.apply {
            visibility = View.VISIBLE
            showStatus(type, desc = message)
        }
    }

    /**
     * Finishes the activity with a CODE_CANCELED outcome. When there is no request, nothing is
     * reported and the activity stays open. The toolbar's back arrow calls it.
     */
    fun cancelRecharge() {
        val request = viewModel.payRequestData.value
        request?.let {
            finishWithOutcome(it, OutcomesCode.CODE_CANCELED, "")
        }
    }

    /**
     * Each call replaces the retry listener. true makes retry set processingData to re-place the
     * order; false makes it set loadingData to reload the page. Both are handled in initObserver.
     */
    private fun setAbnormalRetry(showProgress: Boolean) {
        viewWrapper.abnormalView?.setOperateClickListener {
            if (showProgress) {
                viewModel.processingData.value = true
            } else {
                viewModel.loadingData.value = true
            }
        }
    }

    /**
     * The selectedCoinItem observer calls exchangeCocoinAmount right after this, which always
     * overwrites mAmount with the converted value.
     */
    private fun setRequestAmount(amount: Float) {
        viewModel.payRequestData.value?.mAmount = amount
    }

    /**
     * Only a positive coin count enables submit, so a fresh edit item at 0f disables it until a
     * value is typed.
     */
    private fun updateButtonState(item: CoinItem) {
        viewWrapper.submitButton?.isEnabled = item.coinCount > 0f
    }

    /**
     * Converts the coin amount into the request's currency. mAmount becomes the scaled converted
     * amount, or 0 when there is no result. A returned currency replaces both the code and the
     * name. The code read at the start is the one from before this call, so each conversion starts
     * from the previous result's currency.
     */
    private fun exchangeCocoinAmount(amount: Float) {
        val currencyCode = viewModel.payRequestData.value?.mCurrencyCode ?: ""
        val partnerId = viewModel.payRequestData.value?.mPartnerId ?: ""
        val siteCode = viewModel.payRequestData.value?.mCountryCode
        val cciExResult = ExchangeTransformHelper.convertCciToLocal(amount.toString(), currencyCode, partnerId, siteCode ?: "")
        viewModel.payRequestData.value?.mAmount = CurrencyHelper.scaleDecimal(cciExResult.first ?: "0").toFloat()
        PayLogUtil.i(
            "CocoinRechargeObserver",
            "cciExResult.first:${cciExResult.first} cciExResult.second:${cciExResult.second}"
        )
        cciExResult.second?.let {
            viewModel.payRequestData.value?.mCurrencyCode = it
            viewModel.payRequestData.value?.mCurrencyName = it
        }
    }

    /**
     * Toolbar for the abnormal view. The menu is cleared so only the back arrow remains, and the
     * arrow is debounced to 500 ms before it cancels the recharge.
     */
    private fun initToolbar() {
        viewWrapper.toolbar?.apply {
            title = activityRef.get()?.getString(R.string.opay_trade_center_cocoin_recharge)
            setIsTitleCenterStyle(false)
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            setNavigationOnClickListener(DebouncedClickListener(500L) { cancelRecharge() })
        }
    }

    /**
     * Under the China flavor it inflates the description and consult menu, hiding the description
     * on large screens. Other flavors keep whatever menu is present. A description tap looks up
     * the specification protocol, and a consult tap opens customer service. Both report first.
     */
    private fun initMenu() {
        viewWrapper.toolbar?.apply {
            title = activityRef.get()?.getString(R.string.opay_trade_center_cocoin_recharge)
            setIsTitleCenterStyle(false)
            val menu = menu
            if (BizHelper.isFlavorChina()) {
                menu.clear()
                inflateMenu(R.menu.opay_ft_trade_center_cocoin_description_and_customer_consult)
                activityRef.get()?.let {
                    if (DeviceInfoHelper.isLargeScreen(it)) {
                        menu.findItem(R.id.coin_description)?.isVisible = false
                    }
                }
                setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.coin_description) {
                        viewModel.reportKebiRechargeManual(viewModel.payRequestData.value?.processToken ?: "")
                        activityRef.get()?.let {
                            getProtocol(
                                it,
                                it,
                                FunctionProtocolType.COCOIN_SPECIFICATION.type,
                                viewModel.payRequestData.value?.mCountryCode ?: ""
                            )
                        }
                    } else if (item.itemId == R.id.customer_consult) {
                        viewModel.reportKebiRechargeServe(viewModel.payRequestData.value?.processToken ?: "")
                        activityRef.get()?.let { PaySettingsFacade.showCustomerService(it) }
                    }
                    true
                }
            }
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            setNavigationOnClickListener(DebouncedClickListener(500L) { cancelRecharge() })
        }
    }

    /**
     * Asks for the single given protocol category under a cache key built from partner, country
     * and currency. It opens the indexUrl of the first matching entry. Any non-success result is
     * ignored.
     */
    private fun getProtocol(
        activity: Activity,
        owner: LifecycleOwner,
        categoryName: String,
        countryCode: String
    ) {
        val configKey = ConfigHelper.buildCacheKey(
            viewModel.payRequestData.value?.mPartnerId ?: "",
            viewModel.payRequestData.value?.mCountryCode ?: "",
            viewModel.payRequestData.value?.mCurrencyCode ?: ""
        )
        val categoryNames = mutableListOf<String>().apply {
            add(categoryName)
        }
        val result = ConfigHelper.queryFunctionProtocol(CategoryNameParam(countryCode, configKey, categoryNames, false))
        result.observe(owner) { status ->
            if (status.status == Status.SUCCESS) {
                status.data?.functionProtocolList
                    ?.firstOrNull { it.categoryName == categoryName }
                    ?.indexUrl
                    ?.let { url ->
                        openProtocolPage(url, activity, viewModel.payRequestData.value?.mCountryCode ?: "")
                    }
            }
        }
    }

    /**
     * A null or empty url opens nothing.
     */
    private fun openProtocolPage(url: String?, context: Context, countryCode: String) {
        if (!url.isNullOrEmpty()) {
            WebViewContainerHelper.openWebContainer(context, countryCode, url, null)
        }
    }

    /**
     * Tries each uri in turn and moves to the next one when building or launching fails. It stops
     * quietly when index reaches the list size. For example, if the first of two uris fails to
     * parse, index 1 is tried. If that launch fails, index 2 equals the size and the chain ends.
     * An empty list returns at once.
     */
    fun openUri(activity: FragmentActivity, uris: List<String>, index: Int) {
        PayLogUtil.i("CocoinRechargeObserver", "uris index=$index")
        if (index == uris.size) {
            PayLogUtil.i("CocoinRechargeObserver", "over list size")
            return
        }
        val intent = constructIntent(uris[index])
        if (intent != null) {
            startUriIntent(activity, intent).observe(activity) { success ->
                if (success != true) {
                    openUri(activity, uris, index + 1)
                }
            }
        } else {
            PayLogUtil.i("CocoinRechargeObserver", "constructIntent linkUri[$index] result=null")
            openUri(activity, uris, index + 1)
        }
    }

    /**
     * Returns null for a null or empty uri, or when parsing throws; the exception is logged.
     */
    private fun constructIntent(uri: String?): Intent? {
        var intent: Intent? = null
        if (!uri.isNullOrEmpty()) {
            try {
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
                // The target is resolved by the system, never taken from the link itself.
                intent.component = null
                intent.selector = null
            } catch (e: Exception) {
                PayLogUtil.e("CocoinRechargeObserver", e)
            }
        }
        return intent
    }

    /**
     * The LiveData becomes true only after MbaLauncher completes and the activity is started. It
     * becomes false on failure, on an error code or on a thrown exception. The launcher gets the
     * intent's scheme plus a colon, or a fixed fallback when the intent has no scheme. If no
     * callback fires, no value is set and openUri tries nothing further.
     */
    private fun startUriIntent(activity: Activity, intent: Intent): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        try {
            MbaLauncher.launchMba(activity, "${intent.scheme ?: "uc"}:", intent, null, object : MbaLauncher.LaunchCallback {
                override fun onComplete() {
                    activity.startActivity(intent)
                    result.value = true
                }

                override fun failed() {
                    result.value = false
                }

                override fun onErrorCode(errorCode: Int, errorMsg: String?) {
                    result.value = false
                }
            })
        } catch (e: Exception) {
            PayLogUtil.e("CocoinRechargeObserver", "e = ${e.message}")
            result.value = false
        }
        return result
    }

    /**
     * The button is bound before anything else. Each handler reacts only to true values of its
     * flag.
     */
    private fun initObserver(owner: LifecycleOwner) {
        bindRechargeButton(owner)
        // A reload with a connection repeats the balance, config and protocol requests. One second
        // later it restores the page if balance, config and protocol url are all present. This
        // check runs once, so values that arrive after the second do not pass through it.
        viewModel.loadingData.observe(owner) {
            if (it) {
                if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
                    ToastUtil.showToast(R.string.net_error)
                    showNoNetworkView()
                    return@observe
                }
                PayLogUtil.w("CocoinRechargeObserver", "start refreshPage")
                observeCocoinBalance(owner)
                observeCocoinRechargeConfig(owner)
                getFunctionProtocol(owner)
                Handler(Looper.getMainLooper()).postDelayed({
                    if (viewModel.cocoinBalance.value != null
                        && viewModel.configData.value != null
                        && viewModel.jumpUrlData.value != null
                    ) {
                        refreshQuotaRecycler()
                        addRecyclerDecoration()
                        initMenu()
                        viewWrapper.abnormalView?.visibility = View.GONE
                        viewWrapper.scrollView?.visibility = View.VISIBLE
                    }
                }, 1000L)
            }
        }
        // A retry after an order attempt places the order again. One second later it restores the
        // page only if the new order succeeded. The delayed check is posted before the order call,
        // so both start together.
        viewModel.processingData.observe(owner) {
            if (it) {
                PayLogUtil.w("CocoinRechargeObserver", "start order again")
                refreshQuotaRecycler()
                Handler(Looper.getMainLooper()).postDelayed({
                    if (viewModel.isRechargeOrdered.value == true) {
                        initMenu()
                        viewWrapper.abnormalView?.visibility = View.GONE
                        viewWrapper.scrollView?.visibility = View.VISIBLE
                    }
                }, 1000L)
                startCocoinRecharge(owner)
            }
        }
        viewModel.cocoinBalance.observe(owner) {
            // A null balance clears the text; otherwise the balance is shown as parsed by
            // toSafeBigDecimal.
            viewWrapper.nameText?.text = it?.let { balance -> balance.toSafeBigDecimal().toString() }
        }
        viewModel.coinItemList.observe(owner) {
            quotaAdapter.submitList(it)
            selectDefaultCoin()
        }
        // The order matters here: the raw coin count is set first, and the converted amount from
        // exchangeCocoinAmount then replaces it.
        viewModel.selectedCoinItem.observe(owner) { currentItem ->
            currentItem ?: return@observe
            PayLogUtil.i("CocoinRechargeObserver", "currentSelectCoin change：${currentItem.coinCount}")
            setRequestAmount(currentItem.coinCount)
            updateButtonState(currentItem)
            refreshSelectedItem(currentItem)
            exchangeCocoinAmount(currentItem.coinCount)
        }
        // bindRechargeButton treats state 2 as agreed.
        viewWrapper.agreementCheckBox?.setOnStateChangeListener { _, state ->
            viewModel.protocolCheckState.value = state
            PayLogUtil.i("CocoinRechargeObserver", "CheckProtocol status：${viewModel.protocolCheckState.value}")
        }
        // Each non-null banner is reported with its track id and shown as a one-item list.
        // notifyDataSetChanged forces the rebind.
        viewModel.bannerInfo.observe(owner) { info ->
            if (info != null) {
                viewModel.reportKebiRechargeBanner(
                    viewModel.payRequestData.value?.processToken ?: "",
                    info.trackId ?: ""
                )
                bannerAdapter.submitList(listOf(info))
                bannerAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Choosing a preset redraws the grid and records its index. Choosing the edit item redraws
     * only when a preset index is recorded, then clears it. Further edit-item emissions skip the
     * redraw until a preset is chosen again. Example: with [6 checked, 30, edit] and 6 selected,
     * the recorded index is 0.
     */
    fun refreshSelectedItem(currentItem: CoinItem) {
        val isEditItem = currentItem.type == EditType(1)
        var selectedIndex = -1
        if (!isEditItem) {
            viewWrapper.recyclerView?.adapter?.notifyDataSetChanged()
            // Records the last index whose isChecked flag equals that of the current selection.
            viewModel.coinItemList.value?.forEachIndexed { index, item ->
                if (viewModel.selectedCoinItem.value?.isChecked == item.isChecked) {
                    selectedIndex = index
                }
            }
            selectedCoinIndex = selectedIndex
        } else {
            // An empty or absent list leaves selectedCoinIndex untouched.
            val size = if (viewModel.coinItemList.value != null) viewModel.coinItemList.value!!.size else 0
            if (size != 0) {
                if (selectedCoinIndex in 0 until size) {
                    viewWrapper.recyclerView?.adapter?.notifyDataSetChanged()
                    selectedCoinIndex = -1
                }
            }
        }
    }

    /**
     * Loads the recharge protocol url. A matching entry's indexUrl has its placeholder replaced by
     * the cached language before it is stored, and protocolLoaded is set. For example, a path
     * ending /{0}.html with cached language en-US becomes /en-US.html. When there is no language
     * or no indexUrl, it shows the server error view and reports that there is no protocol.
     */
    fun getFunctionProtocol(owner: LifecycleOwner) {
        val configKey = ConfigHelper.buildCacheKey(
            viewModel.payRequestData.value?.mPartnerId ?: "",
            viewModel.payRequestData.value?.mCountryCode ?: "",
            viewModel.payRequestData.value?.mCurrencyCode ?: ""
        )
        val countryCode = viewModel.payRequestData.value?.mCountryCode ?: ""
        val categoryNames = mutableListOf<String>().apply {
            add(FunctionProtocolType.FP_ALL_COINABLE_RECHARGE_PROTOCOL.type)
        }
        val result = ConfigHelper.queryFunctionProtocol(CategoryNameParam(countryCode, configKey, categoryNames, false))
        result.observe(owner) { status ->
            when (status.status) {
                Status.SUCCESS -> {
                    status.data?.functionProtocolList?.forEach { protocol ->
                        if (protocol.categoryName == FunctionProtocolType.FP_ALL_COINABLE_RECHARGE_PROTOCOL.type) {
                            val indexUrl = protocol.indexUrl
                            val language = activityRef.get()?.let { DeviceLanguageCache.getCachedLanguage(it) }
                            // The protocol page url carries a "{0}" placeholder for the language.
                            val url = if (language != null && indexUrl != null) {
                                indexUrl.replace("{0}", language)
                            } else {
                                null
                            }
                            if (url != null) {
                                viewModel.jumpUrlData.value = url
                                viewModel.protocolLoaded.value = true
                            } else {
                                showServerErrorView()
                                viewModel.reportKebiNoProtocol(viewModel.payRequestData.value?.processToken ?: "")
                            }
                        } else {
                            showServerErrorView()
                            viewModel.reportKebiNoProtocol(viewModel.payRequestData.value?.processToken ?: "")
                        }
                    } ?: run {
                        showServerErrorView()
                        viewModel.reportKebiNoProtocol(viewModel.payRequestData.value?.processToken ?: "")
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.e("CocoinRechargeObserver", "${status.message}")
                    showServerErrorView()
                }
                else -> Unit
            }
        }
    }

    /**
     * Collects the bus in the owner's lifecycleScope, so collection stops when the owner is
     * destroyed. Every completion event received starts another navigation with the current
     * request.
     */
    private fun subscribeEvents(owner: LifecycleOwner) {
        cardEventBus?.events?.let { flow ->
            flow.onEach {
                // The calculate card answers the recharge's recalculation with its completion event.
                if (it == CardEvent.CalculationCompletedEvent) {
                    viewModel.payRequestData.value?.let { request ->
                        enterTradeCenter(request)
                    }
                }
            }.launchIn(owner.lifecycleScope)
        }
    }

    /**
     * Adds the supply-recharge scene marker and original_partnerid to the request's extra info
     * JSON, starting from an empty object when there is none. org.json removes a key that is put
     * with null, so original_partnerid is absent when no order replaced the partner id. The
     * request is then started and serialized to the pay page, with getPreParams filling the
     * postcard.
     */
    private fun enterTradeCenter(request: PayRequest) {
        val extraInfoJson = request.extraInfo?.let { JSONObject(it) } ?: JSONObject()
        extraInfoJson.put("supply_recharge_scene_key", "supply_recharge_scene_value")
        extraInfoJson.put("original_partnerid", previousPartnerId)
        request.extraInfo = extraInfoJson.toString()
        viewModel.startPay(request, "not_set", request.tradeTraceUserId)
        activityRef.get()?.let {
            TradeFacade.navigateToPayPage(
                activity = it,
                payRequest = request.toJsonString(),
                payId = request.mPayId,
                getPreParams = { getPreParams(this) }
            )
        }
    }

    // Hands the data already loaded on this page over to the cashier.
    private fun getPreParams(postcard: Postcard): Postcard {
        // Each extra is added only when present: a non-empty notice string, the footer banner, the
        // pay types and the calculate results. A missing one is simply left out.
        activityRef.get()?.intent?.getStringExtra("pre_param_notice")
            ?.takeIf { it.isNotEmpty() }
            ?.let { postcard.withString("pre_param_notice", it) }
        activityRef.get()?.intent?.getParcelableExtra<CashierFooterInfo>("pre_param_cashier_footer_banner")?.let {
            postcard.withParcelable("pre_param_cashier_footer_banner", it)
        }
        payTypesLiveData.value?.data?.let {
            postcard.withParcelable("pre_param_pay_type_list", it)
        }
        // A null actual amount becomes "0", which counts as enough. For example "0.00" has signum
        // 0 and gives true, while "1.50" gives false.
        findCalculateCardFragment()?.let { fragment ->
            val actualAmount = fragment.getActualAmount() ?: "0"
            // Read back in the order setCalculateResponse stores them; nothing left to pay means enough.
            val results = CalculateUseCase.CalculateResults(
                CurrencyHelper.scaleDecimal(actualAmount).signum() == 0,
                fragment.getKebiAmount(),
                fragment.getActualCreditAmount(),
                actualAmount,
                fragment.getVoucherUseAmount(),
                fragment.getDeductAmount(),
                fragment.getDiscountAmount(),
                null,
                fragment.getCombineDiscountAmount(),
                fragment.getCalculateResponse()
            )
            postcard.withParcelable("pre_param_calculate_results", results)
            PayLogUtil.i(
                "CocoinRechargeObserver",
                "getPreParams: 传递计算结果到收银台, actualAmount=${results.actualAmount}, kebiAmount=${results.kebiAmount}"
            )
        } ?: PayLogUtil.w("CocoinRechargeObserver", "getPreParams: CalculateCardFragment 未找到")
        return postcard
    }

    /**
     * Looks the fragment up by its tag in the activity's support fragment manager. It returns null
     * when the activity is gone, nothing has that tag or the fragment is of another type.
     */
    private fun findCalculateCardFragment(): CalculateCardFragment? {
        val fragment = activityRef.get()?.supportFragmentManager?.findFragmentByTag("CalculateCardFragment")
        return fragment as? CalculateCardFragment
    }

    /**
     * With no prepay token, the full order details go in the TradeOrderInfo. With a token, the
     * trade info is null and the token identifies the order. The show type is DIRECT only when an
     * auto order channel is set. The version comes from the PAY_VERSION_NAME meta-data.
     */
    private fun buildCashierSoltaDexParam(request: PayRequest?): CashierSoltaDexParam {
        var foreignTradeInfo: TradeOrderInfo? = null

        // Without a usable prepay token the order details are sent instead.
        if (request?.prePayToken.isNullOrEmpty()) {
            foreignTradeInfo = buildTradeOrderInfo(request)
        } else if (request?.prePayToken.isNullOrBlank()) {
            foreignTradeInfo = buildTradeOrderInfo(request)
        }

        val param =
            CashierSoltaDexParam(
                request?.mToken ?: "",
                foreignTradeInfo,
                request?.prePayToken,
                PaymentProductCode.APP_CASHIER.type,
                request?.mAttach ?: "",
                if (request?.mAutoOrderChannel.isNullOrEmpty()) CashierShowType.NORMAL.type else CashierShowType.DIRECT.type,
                getConfigValue(AppRuntime.getAppContext(), "PAY_VERSION_NAME"),
                getHostPlatform(),
                request?.mCountryCode ?: "",
            )

        return param
    }

    /**
     * The total is the amount in hundredths truncated by toInt. For example 12.34 gives 1234; any
     * fraction of a hundredth is dropped. A missing amount gives 0.
     */
    private fun buildTradeOrderInfo(request: PayRequest?): TradeOrderInfo {
        val totalPrice = BigDecimal(request?.mAmount?.toString() ?: "0").multiply(BigDecimal(100)).toInt()
        return TradeOrderInfo(
            request?.mPartnerId ?: "",
            getOrderType(request),
            request?.getThirdPartId(),
            request?.isAccount,
            request?.mProductDesc ?: "",
            request?.mProductName,
            BizHelper.getGoodsType(request?.mType ?: 1),
            request?.mCount.toString(),
            request?.mPartnerOrder,
            totalPrice.toString(),
            request?.mNotifyUrl,
            BizHelper.getCoinAllowedLabel(request?.mType ?: 3),
            request?.creditEnable,
            request?.mAppKey,
            request?.getSignPartnerOrder(),
            request?.getRenewProductCode(),
            null,
            null,
            request?.signAgreementNotifyUrl,
            request?.mCountryCode ?: "",
            request?.mCurrencyCode ?: "",
            request?.mSign,
            request?.mAttach,
            request?.mPackageName,
            request?.mAttach,
            request?.mAppVersion,
            request?.mFactor,
            request?.extraInfo,
            getHostPlatform(),
            request?.acrossScreen,
            request?.mDiscountCode,
            request?.mAcqAddnData,
        )
    }

    /**
     * The checks run in order sign, sign-and-pay, then recharge, so the first true one wins. A
     * null request or none of them gives PAYMENT.
     */
    private fun getOrderType(request: PayRequest?): String {
        request?.let {
            return when {
                it.isSign() -> OrderType.SIGN.type
                it.isSignAndPay() -> OrderType.SIGNANDPAY.type
                it.isRecharge() -> OrderType.RECHARGE.type
                else -> OrderType.PAYMENT.type
            }
        }

        return OrderType.PAYMENT.type
    }

    /**
     * Reads the value of the given key from the app's manifest meta-data through AppInfo.
     */
    private fun getConfigValue(context: Context, key: String): String {
        return AppInfo.getMetaDataValue(context, key)
    }

    fun getHostPlatform(): String {
        return AppInfo.getMetaDataValue(AppRuntime.getAppContext(), "HOST_PLATFORM")
    }

    /**
     * Returns "enable" only when the activity is still there and isCtaPass is true; otherwise it
     * returns an empty string.
     */
    private fun getCtaStatus(): String {
        return if (activityRef.get()?.let { AppContextUtil.isCtaPass() } == true) "enable" else ""
    }

    /**
     * The outcome is reported before the finish. If the activity is already gone, the report is
     * still sent and nothing is finished.
     */
    private fun finishWithOutcome(request: PayRequest, code: OutcomesCode, detail: String, attachHeadInfo: Boolean = false) {
        viewModel.reportPayOutcome(getCtaStatus(), request, code, detail, attachHeadInfo)
        activityRef.get()?.finish()
    }

    /**
     * Builds the dialog message with the recharge protocol name linked. The name list and listener
     * list are index-aligned, so the first name's span calls the first listener, protocolClick.
     */
    private fun buildProtocolText(context: Context, protocolClick: () -> Unit): CharSequence {

        // 增加协议超链接
        val protocolNames = ArrayList<String>()
        val privacyTerm = activityRef.get()?.getString(R.string.opay_trade_center_cocoin_recharge_protocol)
        privacyTerm?.let {
            protocolNames.add(it)
        }

        val text = context.resources.getString(R.string.opay_trade_center_please_agree_pact, privacyTerm)
        val protocolSpans = ArrayList<ProtocolClickListener>()
        protocolSpans.add(ProtocolClickListener { protocolClick() })
        return buildClickableText(context, text, protocolNames, protocolSpans)
    }

    /**
     * Each string's span covers its first occurrence in finalString. A tap calls the listener at
     * the same index and does nothing when no listener is there. Links are drawn in theme blue
     * without an underline.
     */
    fun buildClickableText(
        context: Context,
        finalString: String,
        joinStrings: List<String>?,
        protocolSpans: List<ProtocolClickListener>?
    ): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(finalString)
        joinStrings?.asIterable()?.withIndex()?.forEach {
            val agreementIndex = finalString.indexOf(it.value)
            val end = agreementIndex + it.value.length
            val spanIndex = it.index
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    protocolSpans?.getOrNull(spanIndex)?.onProtocolClick()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(context, R.color.coui_color_label_theme_blue)
                    ds.isUnderlineText = false
                }
            }, agreementIndex, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ssb
    }

    fun interface ProtocolClickListener {
        fun onProtocolClick()
    }

    /**
     * Writes the agreement line into amountText, linking the protocol name's first occurrence. The
     * link reads jumpUrlData at tap time, so a url loaded later still opens. The transparent
     * highlight stops the tap from tinting the text, and the movement method is what makes the
     * span clickable.
     */
    private fun setProtocolText() {
        val protocolName = activityRef.get()?.getString(R.string.opay_trade_center_cocoin_recharge_protocol)
        val protocolText = activityRef.get()?.getString(R.string.opay_trade_center_agree_cocoin_pact, protocolName)
        var protocolStart: Int? = null
        if (protocolName != null && protocolText != null) {
            protocolStart = protocolText.indexOf(protocolName)
        }
        val builder = SpannableStringBuilder(protocolText)
        val context = activityRef.get()
        if (context != null && protocolStart != null) {
            val linkColor = ContextCompat.getColor(context, R.color.coui_color_label_theme_blue)
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openProtocolPage(
                        viewModel.jumpUrlData.value,
                        context,
                        viewModel.payRequestData.value?.mCountryCode ?: ""
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = linkColor
                    ds.isUnderlineText = false
                }
            }, protocolStart, protocolStart + protocolName!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without amountText the built text is discarded.
        val protocolView = viewWrapper.amountText ?: return
        activityRef.get()?.let {
            protocolView.highlightColor = ContextCompat.getColor(it, R.color.opay_lib_ui_transparent)
        }
        protocolView.text = builder
        protocolView.movementMethod = LinkTouchMovementMethod()
    }

    /**
     * Restores a recreated page from cached view model values without new requests. The decoration
     * is reset before the network check, so the grid spacing is in place even when the no-network
     * view is shown.
     */
    private fun reconstructPage() {
        if (isReconstruction) {
            PayLogUtil.w("CocoinRechargeObserver", "reconstruction cocoin recharge page")
            addRecyclerDecoration()
            if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
                ToastUtil.showToast(R.string.net_error)
                showNoNetworkView()
                return
            }
            viewWrapper.nameText?.text =
                viewModel.cocoinBalance.value?.let { balance -> balance.toSafeBigDecimal().toString() }
            refreshQuotaRecycler()
            updateHint()
            setProtocolText()
            viewWrapper.scrollView?.visibility = View.VISIBLE
        }
    }

    /**
     * Chooses the hint by flavor: the exchange rate under China and the currency conversion
     * elsewhere. Once hintShown is set it never rebuilds.
     */
    private fun updateHint() {
        if (hintShown) {
            return
        } else {
            if (!BizHelper.isFlavorChina()) {
                showCurrencyHint()
            } else {
                showExchangeRate()
            }
        }
    }

    /**
     * Posted after a successful cashier init. This is where this page asks the calculate card to
     * recalculate.
     */
    private fun sendRefreshEvent() {
        cardEventBus?.post(CardEvent.RechargeRecalculateEvent)
    }

    /**
     * Selects the first item when there is no selection or no item in the list is checked. That
     * happens on first load, and when a refresh found no match for the old selection. An empty or
     * null list selects nothing.
     */
    private fun selectDefaultCoin() {
        val selectQuota: List<CoinItem>? = viewModel.coinItemList.value
        val currentQuota = viewModel.selectedCoinItem.value
        selectQuota?.let { list ->
            if (currentQuota == null || list.firstOrNull { it.isChecked } == null) {
                list.firstOrNull()?.let { firstItem ->
                    viewModel.selectCoinItem(firstItem)
                }
            }
        }
    }

    /**
     * Removes existing grid spacing decorations from last to first so the remaining indices stay
     * valid. Then it adds one 8 dp decoration. Several paths call this, and without the removal
     * the spacing would stack.
     */
    private fun addRecyclerDecoration() {
        activityRef.get()?.let { context ->
            viewWrapper.recyclerView?.apply {
                for (i in itemDecorationCount - 1 downTo 0) {
                    val d = getItemDecorationAt(i)
                    if (d is GridSpaceItemDecoration) {
                        removeItemDecorationAt(i)
                    }
                }
                addItemDecoration(GridSpaceItemDecoration(DisplayUtil.dpToPx(context, 8f), DisplayUtil.dpToPx(context, 8f)))
            }
        }
    }

    /**
     * Setting the pool limit to 0 for view type 0 keeps no spare views of that type, so each one
     * is created and bound fresh. A single-item list, which is only the edit item when the config
     * has no amounts, uses one column. Any other size, including none, uses three. For example,
     * five amounts plus the edit item make two rows of three.
     */
    private fun refreshQuotaRecycler() {
        viewWrapper.recyclerView?.recycledViewPool?.setMaxRecycledViews(0, 0)
        viewWrapper.recyclerView?.adapter = quotaAdapter
        if (viewModel.coinItemList.value?.size == 1) {
            viewWrapper.recyclerView?.layoutManager = GridLayoutManager(activityRef.get(), 1)
            quotaAdapter.submitList(viewModel.coinItemList.value)
            return
        }
        viewWrapper.recyclerView?.layoutManager = GridLayoutManager(activityRef.get(), 3)
        quotaAdapter.submitList(viewModel.coinItemList.value)
    }

    /**
     * Debounced to 1000 ms. The click is reported with "1" when agreed and "0" otherwise. Without
     * agreement it reports and shows the dialog; with agreement it places the order directly.
     */
    private fun bindRechargeButton(owner: LifecycleOwner) {
        viewWrapper.submitButton?.setOnClickListener(DebouncedClickListener(1000L) {
            viewModel.reportKebiRechargeClick(
                viewModel.payRequestData.value?.processToken ?: "",
                viewModel.cocoinBalance.value ?: "",
                viewModel.selectedCoinItem.value?.coinCount.toString(),
                if (viewModel.protocolCheckState.value != 2) "0" else "1"
            )
            if (viewModel.protocolCheckState.value != 2) {
                viewModel.reportRechargeAgreementDialog(
                    viewModel.payRequestData.value?.processToken ?: "",
                    viewModel.cocoinBalance.value ?: "",
                    viewModel.selectedCoinItem.value?.coinCount.toString()
                )
                showProtocolDialog(owner)
            } else {
                startCocoinRecharge(owner)
            }
        })
    }

    private fun showButtonBind() {
        viewWrapper.submitButton?.let {
            ButtonHelper(it, 6)
        }
    }

    /**
     * Adds a banner list to the footer below a 16 dp top margin. Its layout manager refuses
     * vertical scrolling, so the list does not scroll on its own inside the page.
     */
    private fun initViewBanner() {
        activityRef.get()?.let { activity ->
            val bannerRecycler = COUIRecyclerView(activity)
            viewWrapper.footerLayout?.addView(bannerRecycler)
            val linearLayoutManager = object : LinearLayoutManager(activity) {
                override fun canScrollVertically(): Boolean = false
            }
            UiHelper.setupRecyclerView(bannerRecycler)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, activity.resources.getDimensionPixelSize(R.dimen.opay_lib_ui_dp_16), 0, 0)
            bannerRecycler.layoutParams = params
            bannerRecycler.layoutManager = linearLayoutManager
            bannerRecycler.adapter = bannerAdapter
        }
    }

    /**
     * Both the bus lookup and the receiver registration are skipped when the activity is already
     * gone.
     */
    private fun initActivityReceiver() {
        activityRef.get()?.let {
            cardEventBus = ViewModelProvider(it).get(CardEventBus::class.java)
            viewModel.registerOutcomesReceiver(it, outcomesReceiver)
        }
    }

    /**
     * Observers are registered before any load starts, so each result reaches them. Retry starts
     * in reload mode.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        initActivityReceiver()
        val request = viewModel.payRequestData.value
        viewModel.reportKebiRechargePage(request?.processToken ?: "")
        setAbnormalRetry(false)
        initViewBanner()
        showButtonBind()
        initMenu()
        initObserver(owner)
        // A recreated page with all five cached values reuses them and issues no requests. It
        // returns before the zip observer and the banner and notice loads below, but still
        // subscribes to the card events.
        if (isReconstruction
            && viewModel.configData.value != null
            && viewModel.jumpUrlData.value != null
            && viewModel.cocoinBalance.value != null
            && viewModel.selectedCoinItem.value != null
            && viewModel.coinItemList.value != null
        ) {
            // LiveData replays its latest value to new observers once the owner starts. Setting
            // both flags to false stops a true left from before recreation from rerunning a reload
            // or an order.
            viewModel.loadingData.value = false
            viewModel.processingData.value = false
            reconstructPage()
            subscribeEvents(owner)
            return
        }
        // The zip observer is registered before the loads whose flags it combines.
        observeZippedServerData(owner)
        observeCocoinBalance(owner)
        observeCocoinRechargeConfig(owner)
        getFunctionProtocol(owner)
        observeCoinBanner(owner)
        observeNotificationStatus(owner)
        subscribeEvents(owner)
    }

    /**
     * Unregisters the same receiver instance, stops the loading animation and dismisses the dialog
     * if it is showing. Reading loadingDialog here runs its lazy initializer when nothing touched
     * it before.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        activityRef.get()?.let {
            viewModel.unregisterOutcomesReceiver(it, outcomesReceiver)
        }
        loadingDialog?.apply {
            findViewById<LottieAnimationView>(R.id.iv_loading)?.apply {
                visibility = View.GONE
                pauseAnimation()
                cancelAnimation()
            }
        }
        dismissLoadingDialog()
    }
}
