/*
 * Drives the payment-info card of a checkout screen: a RecyclerView of rows (discount, balance,
 * CONPOU voucher, credit, attach) whose visibility, text and disabled state are recomputed from
 * the buy-place, calculation and pay-type cards that the parent fragment provides. Assets come
 * either from fragment arguments or from a view-model request. An activity-scoped event bus
 * triggers refreshPayInfo on channel selection and completed calculation, and voucher or attach
 * updates when the buy place changes. Row taps open deduction or voucher screens, and the
 * interface overrides store returned values in the view model and post update events on the bus.
 * The discount row expands and collapses through an animation that coordinates with a pending flag
 * and a single retry.
 */
package com.oplus.pay.trade.ui.cards

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import animation.VisibilityAnimator
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.VirtualAssetDeductionStatus
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.DeductionExtra
import com.oplus.pay.trade.adapter.PayInfoAdapter
import com.oplus.pay.trade.event.CardEvent
import com.oplus.pay.trade.event.CardEventBus
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.ui.DialogHelper
import com.oplus.pay.trade.ui.across.AcrossTradeCenterFragment
import com.oplus.pay.trade.ui.across.AcrossVouListActivity
import com.oplus.pay.trade.ui.assets.VirtualAssetDeductionActivity
import com.oplus.pay.trade.usecase.CalculateUseCase
import com.oplus.pay.trade.utils.Operator
import com.oplus.pay.trade.utils.PayInfo
import com.oplus.pay.trade.utils.PayInfoType
import com.oplus.pay.trade.utils.PayInfoUpdater
import com.oplus.pay.trade.utils.PaymentCodeHelper
import com.oplus.pay.trade.utils.VoucherHelper
import com.oplus.pay.trade.utils.viewModelsFactory
import com.oplus.pay.trade.viewmodel.PayInfoViewModel
import com.oplus.pay.trade.viewmodel.TradeReportViewModel
import com.oplus.pay.ui.util.UiHelper
import app.binding.PayInfoBinding
import ui.tooltip.CardDialog
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.pay.card.BuyPlaceCard
import app.pay.card.CalculateCard
import app.pay.card.PayCardProvider
import app.pay.card.PayInfoCard
import app.pay.card.PayTypesCard
import java.math.BigDecimal

class PayInfoCardFragment : Fragment(), PayInfoCard {

    /**
     * Holds the assets, voucher, deduction status, rates and the PayInfo list; every section
     * update below reads the list afresh from getPayInfos() before passing it to PayInfoUpdater.
     */
    private val viewModel by viewModelsFactory { PayInfoViewModel() }
    private val cardViewModel by viewModels<TradeReportViewModel>()

    /**
     * Scoped to the activity's ViewModelStore, so every fragment that asks ViewModelProvider on
     * the same activity gets this same bus. The lazy caches its first result, so if activity is
     * null at first access the bus stays null and all posts and the subscription are skipped.
     */
    private val eventBus by lazy {
        activity?.let {
            ViewModelProvider(it).get(CardEventBus::class.java)
        }
    }

    /**
     * Null when the parent fragment does not implement PayCardProvider; then the card getters,
     * payRequest and registration all yield null or do nothing, and most updates in this class
     * become no-ops.
     */
    private val cardContainer by lazy {
        (parentFragment as? PayCardProvider)
    }

    /**
     * These getters re-read the container on every access instead of caching, so they reflect
     * whichever card instances the container holds at call time.
     */
    private val buyPlaceCard: BuyPlaceCard? get() = cardContainer?.buyPlaceCard

    private val calculateCard: CalculateCard? get() = cardContainer?.calculateCard

    private val payTypesCard: PayTypesCard? get() = cardContainer?.payTypesCard

    private val payRequest get() = cardContainer?.payRequest

    /**
     * Assigned in onCreateView; any method that touches it, such as freshPayInfo or the discount
     * animation, must run after the view exists.
     */
    private lateinit var viewDataBinding: PayInfoBinding

    /**
     * Millisecond timestamps of the last accepted credit and balance tap, used for a 500 ms
     * debounce in onPayInfoClicked.
     */
    private var lastCreditClickTime = 0L
    private var lastBalanceClickTime = 0L

    // 折扣区域平滑展开动画的 pending 标志
    private var discountScrollPending = false
    /**
     * Counts retries of the discount-row animation when the row view is not laid out yet; it is
     * only ever 0 or 1 and is reset when the animation runs or the retry gives up.
     */
    private var scrollRetryCount = 0

    /**
     * Kept so onConfigurationChanged can dismiss the dialogs; each show call overwrites the
     * previous reference.
     */
    private var assetsDialog: CardDialog? = null
    private var processDialog: CardDialog? = null

    /**
     * 获取当前屏幕类型（全屏/跨端）
     */
    private fun getScreenType(): String =
        if (parentFragment is AcrossTradeCenterFragment) ScreenType.ACROSSSCREEN.type
        else ScreenType.FULLSCREEN.type

    /**
     * 判断优惠券是否应该显示
     * 逻辑：
     * 1. 如果有优惠券列表，直接显示
     * 2. 存在组合订单且购买位置类型为 1 或 3 时显示
     */
    private fun shouldShowVoucher(): Boolean {
        val assetsData = viewModel.assetsLiveData.value?.data
        // 1. 如果有优惠券列表，直接显示
        val hasVoucherList = !assetsData?.voucherInfoList.isNullOrEmpty()

        // The let runs only when a combine order exists, so this is a Boolean or null. Example: no
        // vouchers with place count 3 gives true, with count 2 gives false, and no combine order
        // at all gives false.
        val combineOrderInfo = buyPlaceCard?.getCombineOrderInfo()?.let {
            val placeCount = buyPlaceCard?.getPlaceCount()
            placeCount == 1 || placeCount == 3
        }

        return hasVoucherList || combineOrderInfo == true
    }

    /**
     * 请求资产数据
     */
    private fun requestAssets(request: PayRequest) {
        // Place selection decides whether the asset load treats this as a goods order; with no
        // buy-place card it counts as not selected.
        val isSelectGoodsOrder = buyPlaceCard?.isPlaceSelected() ?: false
        viewModel.loadAssets(request, isSelectGoodsOrder, getScreenType())
    }

    /**
     * 折扣项是否存在且当前可见
     */
    private fun isDiscountVisible(): Boolean {
        // Reads the view model's full list, hidden rows included, so visibility comes from the
        // row's own flag rather than from what the adapter currently shows.
        val discountInfo = viewModel.getPayInfos().value?.firstOrNull {
            it.payInfoType == PayInfoType.DISCOUNT
        }
        return discountInfo != null && discountInfo.visible == View.VISIBLE
    }

    private fun loadData() {
        // Preloaded assets are used only while the pay-info-ready flag is still false, so once
        // they have been used a later call falls through to a network request even if the argument
        // is still present.
        val newAssets = arguments?.getParcelable<V2Assets>("pre_param_assets")
        // 1. 优先使用预加载数据
        if (newAssets != null && !viewModel.getPayInfoReady()) {
            PayLogUtil.logInfoWithTag(
                "PayInfoCardFragment",
                "loadData: \u4f7f\u7528\u9884\u52a0\u8f7d\u7684\u8d44\u4ea7\u6570\u636e"
            )
            viewModel.setAssets(newAssets)
            viewModel.setPayInfoReady(true)
        } else {
            // 2. 发起网络请求获取资产数据
            PayLogUtil.logInfoWithTag(
                "PayInfoCardFragment",
                "loadData: \u6ca1\u6709\u9884\u52a0\u8f7d\u6570\u636e\uff0c\u53d1\u8d77\u7f51\u7edc\u8bf7\u6c42\u83b7\u53d6\u8d44\u4ea7\u6570\u636e"
            )
            // With no payRequest nothing is requested here.
            payRequest?.let { requestAssets(it) }
        }

        // 3. 资产数据更新后刷新优惠信息并补充默认券
        viewModel.assetsLiveData.observe(viewLifecycleOwner) { resource ->
            when (resource?.status) {
                // LiveData hands its latest value to a new observer once the view lifecycle is
                // started, so this observer also sees assets already stored before it was
                // registered, and it stops when the view is destroyed. Non-success statuses are
                // ignored.
                Status.SUCCESS -> {
                    // The discount is refreshed whenever the coin balance field is present; a zero
                    // balance still counts as present.
                    if (resource.data?.cocoinInfo?.balance != null) {
                        payRequest?.let { request ->
                            viewModel.refreshDiscount(request)
                        }
                    }
                    // voucher 尚未设置时使用默认券
                    if (viewModel.voucherLiveData.value == null) {
                        // Only fills the voucher when none is set, so a voucher already chosen or
                        // restored survives later asset updates.
                        val defaultVoucher = viewModel.getVoucherFor(resource.data)
                        viewModel.setVoucher(defaultVoucher)
                    }
                }

                else -> {
                }
            }
        }
    }

    private fun onPayInfoClicked(payInfo: PayInfo) {
        // Compares by the type's numeric code; types other than CREDIT, CONPOU and BALANCE fall
        // through with no action.
        when (payInfo.payInfoType.type) {
            PayInfoType.CREDIT.type -> {
                // Disabled rows show the full-deduction toast and return before the debounce, so a
                // disabled tap never updates the click timestamp.
                if (payInfo.disable) {
                    ToastUtil.showToast(R.string.opay_trade_center_order_full_deduction_tips)
                    return
                }
                // Debounce example: with the last accepted tap at 1000 ms, a tap at 1300 ms is
                // dropped (300 < 500) and one at 1600 ms passes. The timestamp is stored only
                // after the voucher-amount query has been fired.
                if (System.currentTimeMillis() - lastCreditClickTime < 500) return
                payRequest?.let { viewModel.queryVoucherAmount(it, getScreenType()) }
                lastCreditClickTime = System.currentTimeMillis()
                val v2Assets = viewModel.assetsLiveData.value?.data
                // Without credit info the method returns here, after the query and the timestamp
                // update have already happened.
                val creditInfo = v2Assets?.creditInfo ?: return
                // Any non-null creditEnabled value opens the deduction screen, not only Y.
                if (creditInfo.creditEnabled != null) {
                    val assets = viewModel.assetsValue
                    // Amounts are read from the calculation card at tap time, each defaulting to 0
                    // (actualAmount to null) when the card is missing.
                    val currentCredit = calculateCard?.getActualCreditAmount() ?: 0
                    val assetDeductionStatus = calculateCard?.getAssetDeductionStatus()
                    val creditDeduction = calculateCard?.getCombineDiscountAmount() ?: 0
                    val actualAmount = calculateCard?.getActualAmount()
                    val voucherDeduction = calculateCard?.getVoucherUseAmount() ?: 0
                    val promotionDiscountAmount = calculateCard?.getDiscountAmount() ?: 0
                    val cocoinDeduction = calculateCard?.getKebiAmount() ?: 0
                    // Values go into the bundle partly as strings and partly as ints; the
                    // receiving activity must read each key with the matching type.
                    val bundle = Bundle()
                    bundle.putInt("virtualAssetType", PayInfoType.CREDIT.type)
                    bundle.putInt("creditCount", assets?.data?.creditInfo?.creditCount ?: 0)
                    bundle.putString("currentCredit", currentCredit.toString())
                    // With no deduction status yet, the screen is told that maximum deduction is
                    // in use.
                    bundle.putBoolean(
                        "isUseMaxCreditDeduction",
                        assetDeductionStatus?.isUseMaxCreditDeduction ?: true
                    )
                    bundle.putString("serviceCalculateCredit", creditDeduction.toString())
                    bundle.putString("actualAmount", actualAmount)
                    bundle.putSerializable("deductionExtra", buildDeductionExtra())
                    bundle.putInt("voucherDeduction", voucherDeduction)
                    bundle.putInt("promotionDiscountAmount", promotionDiscountAmount)
                    bundle.putString("serviceCalculateCoin", cocoinDeduction.toString())
                    // The credit rate defaults to 1 in the bundle when assets lack it.
                    bundle.putInt("creditRate", assets?.data?.creditInfo?.creditRate ?: 1)
                    val intent = Intent(activity, VirtualAssetDeductionActivity::class.java)
                    intent.putExtras(bundle)
                    // Started from the host activity, so the result for request code 1003 is
                    // delivered to the activity's onActivityResult, not to this fragment.
                    activity?.startActivityForResult(intent, 1003)
                    // Runs right after the screen is launched, using the credit amount captured
                    // before launch and a credit rate that defaults to 0 here.
                    payRequest?.let { viewModel.refreshPayInfo(
                        true,
                        it,
                        currentCredit,
                        viewModel.assetsLiveData.value?.data?.creditInfo?.creditRate ?: 0
                    ) }
                }
            }

            PayInfoType.CONPOU.type -> {
                openVoucherList()
            }

            PayInfoType.BALANCE.type -> {
                if (payInfo.disable) {
                    ToastUtil.showToast(R.string.opay_trade_center_order_full_deduction_tips)
                    return
                }
                if (System.currentTimeMillis() - lastBalanceClickTime < 500) return
                // Unlike the credit branch, the balance screen opens without checking any asset
                // flag; the timestamp is recorded after queryDeduction is fired.
                payRequest?.let { viewModel.queryDeduction(it, getScreenType()) }
                lastBalanceClickTime = System.currentTimeMillis()
                val assetsData = viewModel.assetsValue
                val cocoinDeduction = calculateCard?.getKebiAmount() ?: 0
                val assetDeductionStatus = calculateCard?.getAssetDeductionStatus()
                val creditDeduction = calculateCard?.getCombineDiscountAmount() ?: 0
                val promotionDiscountAmount = calculateCard?.getDiscountAmount() ?: 0
                val actualAmount = calculateCard?.getActualAmount()
                val voucherDeduction = calculateCard?.getVoucherUseAmount() ?: 0
                val bundle = Bundle()
                bundle.putInt("virtualAssetType", PayInfoType.BALANCE.type)
                // Null when assets or the coin balance are missing; the key is then stored with a
                // null string.
                bundle.putString("coinBalance", assetsData?.data?.cocoinInfo?.balance?.toString())
                // currentCoin carries the formatted amount, while serviceCalculateCoin below
                // carries the raw string of the same number.
                bundle.putString("currentCoin", viewModel.formatKebiAmount(cocoinDeduction.toString()))
                bundle.putBoolean(
                    "isUseMaxCoinDeduction",
                    assetDeductionStatus?.isUseMaxCoinDeduction ?: true
                )
                bundle.putString("serviceCalculateCoin", cocoinDeduction.toString())
                bundle.putString("serviceCalculateCredit", creditDeduction.toString())
                bundle.putInt("promotionDiscountAmount", promotionDiscountAmount)
                bundle.putString("actualAmount", actualAmount)
                bundle.putSerializable("deductionExtra", buildDeductionExtra())
                bundle.putInt("voucherDeduction", voucherDeduction)
                val intent = Intent(activity, VirtualAssetDeductionActivity::class.java)
                intent.putExtras(bundle)
                // As with credit, the result for request code 1002 goes to the host activity.
                activity?.startActivityForResult(intent, 1002)
            }
        }
    }

    private fun openVoucherList() {
        // Every row is made non-clickable first, before the payRequest check, with freshPayInfo as
        // the refresh callback.
        PayInfoUpdater.setPayInfoClickable(
            viewModel.getPayInfos().value,
            false
        ) { freshPayInfo(it) }
        val request = payRequest ?: return
        val combineOrderInfo = buyPlaceCard?.getCombineOrderInfo()
        val selectGoodsOrder = buyPlaceCard?.isPlaceSelected() ?: false
        val voucher = viewModel.voucherLiveData.value
        // Across-screen mode opens the list activity with the current display rotation and flags
        // that reuse an existing instance of it in the task; full-screen mode hands the flow to
        // viewModel.startPay. Request code 1001 results go to the host activity.
        if (parentFragment is AcrossTradeCenterFragment) {
            val bundle = viewModel.buildPayBundle(
                request,
                combineOrderInfo,
                selectGoodsOrder,
                voucher,
                null,
                ConfigHelper.getVoucherTagMaxLength()
            )
            bundle.putInt("screen_ratation", requireActivity().windowManager.defaultDisplay.rotation)
            val intent = Intent(this.activity, AcrossVouListActivity::class.java)
            intent.putExtras(bundle)
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity?.startActivityForResult(intent, 1001)
            activity?.window?.decorView?.postDelayed({ }, 100)
        } else {
            val act = requireActivity()
            val configTag = ConfigHelper.getVoucherTagMaxLength()
            val payId = request.mPayId
            viewModel.startPay(
                act,
                request,
                combineOrderInfo,
                selectGoodsOrder,
                null,
                voucher,
                configTag,
                payId
            )
        }
        // Payment is switched off in both modes, and a combine-voucher request is sent with a new
        // empty LiveData as its target.
        viewModel.payEnabled.value = false
        viewModel.requestCombineVoucher(
            request,
            getScreenType(),
            combineOrderInfo,
            MutableLiveData(null)
        )
    }

    /**
     * With a goods order selected and a voucher already set, the voucher is kept; in every other
     * case the default voucher for the given assets replaces it.
     */
    private fun autoSelectVoucher(assets: V2Assets?) {
        val goodsOrder = buyPlaceCard?.isPlaceSelected() ?: false
        val voucher = viewModel.voucherLiveData.value
        if (goodsOrder && voucher != null) return
        val defaultVoucher = viewModel.getVoucherFor(assets)
        viewModel.setVoucher(defaultVoucher)
    }

    private fun isDiscountScrollPending() = discountScrollPending

    /**
     * A missing token or country code is passed as an empty string; the returned dialog is kept
     * for dismissal on configuration change.
     */
    private fun showProcessDialog(back: View) {
        processDialog = DialogHelper.showBalanceDetailDialog(
            requireActivity(),
            back,
            payRequest?.processToken ?: "",
            getScreenType(),
            payRequest?.mCountryCode ?: ""
        )
    }

    private fun showAssetsDialog(back: View) {
        // Passes the current asset data, possibly null, so the rules dialog reflects whatever
        // assets were last loaded.
        assetsDialog = DialogHelper.showPointsUsageRulesDialog(
            requireActivity(),
            back,
            viewModel.assetsLiveData.value?.data,
            getScreenType()
        )
    }

    /**
     * Shows or hides the ATTACH row from the flag and always refreshes its text from the buy-place
     * card's combine order, even when hiding.
     */
    private fun updateAttachInfo(visible: Boolean) {
        PayInfoUpdater.updatePayInfoVisible(
            visible,
            viewModel.getPayInfos().value,
            PayInfoType.ATTACH
        ) { freshPayInfo(it) }
        PayInfoUpdater.updatePayInfoDesc(
            viewModel.getPayInfos().value,
            viewModel.getCombineOrderText(buyPlaceCard?.getCombineOrderInfo()),
            PayInfoType.ATTACH
        ) { freshPayInfo(it) }
    }

    private fun updateAttachSection(
        payCount: Int,
        combineOrderInfo: CombineOrderInfo?
    ) {
        // Unlike updateAttachInfo, hiding the row here leaves its text untouched; a count of 1 or
        // more shows it with the text for the given combine order.
        if (payCount >= 1) {
            PayInfoUpdater.updatePayInfoVisible(
                true,
                viewModel.getPayInfos().value,
                PayInfoType.ATTACH
            ) { freshPayInfo(it) }
            PayInfoUpdater.updatePayInfoDesc(
                viewModel.getPayInfos().value,
                viewModel.getCombineOrderText(combineOrderInfo),
                PayInfoType.ATTACH
            ) { freshPayInfo(it) }
        } else {
            PayInfoUpdater.updatePayInfoVisible(
                false,
                viewModel.getPayInfos().value,
                PayInfoType.ATTACH
            ) { freshPayInfo(it) }
        }
    }

    private fun updateBalanceSection(payCount: Int, onePayAmount: String?) {
        // Cases in order: a positive count shows the row enabled with pay-type text; otherwise a
        // positive coin balance shows it with the go-to-use text; otherwise it is hidden. Example:
        // count 0, balance 500 and amount 0.00 shows the row disabled.
        when {
            payCount >= 1 -> {
                PayInfoUpdater.updatePayInfoVisible(
                    true,
                    viewModel.getPayInfos().value,
                    PayInfoType.BALANCE
                ) { freshPayInfo(it) }
                PayInfoUpdater.updatePayInfoDesc(
                    viewModel.getPayInfos().value,
                    viewModel.getPayTypeText(payCount),
                    PayInfoType.BALANCE
                ) { freshPayInfo(it) }
                PayInfoUpdater.updatePayInfoDisable(
                    viewModel.getPayInfos().value,
                    PayInfoType.BALANCE,
                    false
                ) { freshPayInfo(it) }
            }

            (viewModel.assetsValue?.data?.cocoinInfo?.balance ?: 0L) > 0L -> {
                PayInfoUpdater.updatePayInfoVisible(
                    true,
                    viewModel.getPayInfos().value,
                    PayInfoType.BALANCE
                ) { freshPayInfo(it) }
                PayInfoUpdater.updatePayInfoDesc(
                    viewModel.getPayInfos().value,
                    AppRuntime.getAppContext().getString(R.string.go_to_use),
                    PayInfoType.BALANCE
                ) { freshPayInfo(it) }
                // A null or non-numeric amount parses as 0 and also disables the row; a disabled
                // row answers taps with the full-deduction toast in onPayInfoClicked.
                if ((onePayAmount?.toFloatOrNull() ?: 0F) == 0.0f) {
                    PayInfoUpdater.updatePayInfoDisable(
                        viewModel.getPayInfos().value,
                        PayInfoType.BALANCE,
                        true
                    ) { freshPayInfo(it) }
                } else {
                    PayInfoUpdater.updatePayInfoDisable(
                        viewModel.getPayInfos().value,
                        PayInfoType.BALANCE,
                        false
                    ) { freshPayInfo(it) }
                }
            }

            else -> {
                PayInfoUpdater.updatePayInfoVisible(
                    false,
                    viewModel.getPayInfos().value,
                    PayInfoType.BALANCE
                ) { freshPayInfo(it) }
            }
        }
    }

    private fun updateCreditSection(payCount: Int, onePayAmount: String?) {
        when {
            payCount >= 1 -> {
                // A positive count reapplies the assets to the request before the row is shown
                // enabled with promotion text.
                payRequest?.let {
                    viewModel.applyAssets(
                        it,
                        viewModel.assetsLiveData.value?.data
                    )
                }
                PayInfoUpdater.updatePayInfoVisible(
                    true,
                    viewModel.getPayInfos().value,
                    PayInfoType.CREDIT
                ) { freshPayInfo(it) }
                PayInfoUpdater.updatePayInfoDesc(
                    viewModel.getPayInfos().value,
                    viewModel.getPromotionText(payCount),
                    PayInfoType.CREDIT
                ) { freshPayInfo(it) }
                PayInfoUpdater.updatePayInfoDisable(
                    viewModel.getPayInfos().value,
                    PayInfoType.CREDIT,
                    false
                ) { freshPayInfo(it) }
            }

            // If the user has no credits or credit is not "Y", the CREDIT row is hidden.
            viewModel.assetsValue?.data?.creditInfo?.creditEnabled == "Y" -> {
                // Credits enabled with a count of zero or less hides the row and returns before
                // assets are applied.
                if ((viewModel.assetsValue?.data?.creditInfo?.creditCount ?: 0) <= 0) {
                    PayInfoUpdater.updatePayInfoVisible(
                        false,
                        viewModel.getPayInfos().value,
                        PayInfoType.CREDIT
                    ) { freshPayInfo(it) }
                    return
                }
                payRequest?.let {
                    viewModel.applyAssets(
                        it,
                        viewModel.assetsLiveData.value?.data
                    )
                }
                PayInfoUpdater.updatePayInfoVisible(
                    true,
                    viewModel.getPayInfos().value,
                    PayInfoType.CREDIT
                ) { freshPayInfo(it) }
                PayInfoUpdater.updatePayInfoDesc(
                    viewModel.getPayInfos().value,
                    AppRuntime.getAppContext().getString(R.string.go_to_use),
                    PayInfoType.CREDIT
                ) { freshPayInfo(it) }
                // A null, non-numeric or zero amount disables the row.
                if ((onePayAmount?.toFloatOrNull() ?: 0F) == 0.0f) {
                    PayInfoUpdater.updatePayInfoDisable(
                        viewModel.getPayInfos().value,
                        PayInfoType.CREDIT,
                        true
                    ) { freshPayInfo(it) }
                } else {
                    // Also disabled when the amount equals the combine order amount while a place
                    // is selected; e.g. 9.9 against a selected combine order of 9.9 disables it,
                    // while no combine order makes the right side null and the comparison false.
                    if ((onePayAmount?.toFloatOrNull()
                            ?: 0F) == buyPlaceCard?.getCombineOrderInfo()?.amount?.toFloat() && (buyPlaceCard?.isPlaceSelected()
                            ?: false)
                    ) {
                        PayInfoUpdater.updatePayInfoDisable(
                            viewModel.getPayInfos().value,
                            PayInfoType.CREDIT,
                            true
                        ) { freshPayInfo(it) }
                    } else {
                        PayInfoUpdater.updatePayInfoDisable(
                            viewModel.getPayInfos().value,
                            PayInfoType.CREDIT,
                            false
                        ) { freshPayInfo(it) }
                    }
                }
            }

            else -> {
                PayInfoUpdater.updatePayInfoVisible(
                    false,
                    viewModel.getPayInfos().value,
                    PayInfoType.CREDIT
                ) { freshPayInfo(it) }
            }
        }
    }

    private fun updateDiscountSection() {
        val discountAmount = calculateCard?.getDiscountAmount() ?: 0
        val isVisible = isDiscountVisible()
        // A discount of at least 1 shows the row; below that the row is hidden, animated only if
        // it was visible before this call.
        if (discountAmount >= 1) {
            var promotionId = ""
            // Rewrites each item's paymentCode in place on the card's calculate response via
            // buildPaymentCode, then compares it with the selected channel's code. With several
            // matches the last one's promotionId wins; no match leaves it empty.
            calculateCard?.getCalculateResponse()?.promotionAmt?.forEach { item ->
                val paymentCode = item.paymentCode
                if (paymentCode != null) {
                    val selectedChannel = payTypesCard?.getSelectedChannel()
                    item.paymentCode = PaymentCodeHelper.buildPaymentCode(
                        paymentCode,
                        selectedChannel
                    )
                }
                if (payTypesCard?.getSelectedChannel()?.paymentCode == item.paymentCode) {
                    promotionId = item.promotionId ?: ""
                }
            }
            // Pay info is requested for the selected channel and matching promotion every time the
            // discount is at least 1.
            payRequest?.let {
                viewModel.requestPayInfo(
                    it,
                    getScreenType(),
                    payTypesCard?.getSelectedChannel()?.paymentCode ?: "",
                    it.toString(),
                    promotionId
                )
            }
            // Visibility was read before the row is shown, so pending is set only on a
            // hidden-to-visible change; the adapter reads this flag through the
            // isDiscountScrollPending lambda.
            if (!isVisible) {
                discountScrollPending = true
            }
            PayInfoUpdater.updatePayInfoVisible(
                true,
                viewModel.getPayInfos().value,
                PayInfoType.DISCOUNT
            ) { freshPayInfo(it) }
            PayInfoUpdater.updatePayInfoDesc(
                viewModel.getPayInfos().value,
                viewModel.getDiscountText(discountAmount),
                PayInfoType.DISCOUNT
            ) { freshPayInfo(it) }
            // The expand is posted to the RecyclerView, so it runs on a later main-thread pass,
            // after this update has resubmitted the list.
            if (!isVisible) {
                animateDiscountSection(true)
            }
        } else {
            // A visible row is collapsed by the animator and marked hidden only in its end
            // callback; an already hidden row is simply marked hidden again.
            if (isVisible) {
                animateDiscountSection(false)
            } else {
                PayInfoUpdater.updatePayInfoVisible(
                    false,
                    viewModel.getPayInfos().value,
                    PayInfoType.DISCOUNT
                ) { freshPayInfo(it) }
            }
        }
    }

    private fun updateVoucherSection(
        payCount: Int,
        selectGoodsOrder: Boolean,
        combineOrderInfo: CombineOrderInfo?
    ) {
        // When shown, combine vouchers are refreshed first; the row's visibility is then set
        // either way, and its description only when a payRequest exists.
        val isShow = shouldShowVoucher()
        if (isShow) {
            payRequest?.let {
                viewModel.updateCombineVoucher(
                    it,
                    getScreenType(),
                    buyPlaceCard?.getCombineOrderInfo(),
                    MutableLiveData(null)
                )
            }
        }
        PayInfoUpdater.updatePayInfoVisible(
            isShow,
            viewModel.getPayInfos().value,
            PayInfoType.CONPOU
        ) { freshPayInfo(it) }
        payRequest?.let { request ->
            PayInfoUpdater.updatePayInfoDesc(
                viewModel.getPayInfos().value,
                viewModel.getPayDescription(
                    payCount,
                    selectGoodsOrder,
                    viewModel.voucherLiveData.value,
                    request,
                    combineOrderInfo
                ),
                PayInfoType.CONPOU
            ) { freshPayInfo(it) }
        }
    }

    private fun applyVoucherChange(isSelectGoodsOrder: Boolean) {
        if (isSelectGoodsOrder) {
            // Converts the amount to an Int in hundredths through its string form: 12.34 becomes
            // BigDecimal 12.34, times 100 gives 1234. Any fraction beyond two places is cut off by
            // toInt, and a missing request gives 0.
            val onePayAmount = BigDecimal(payRequest?.mAmount?.toString() ?: "0")
                .multiply(BigDecimal(100)).toInt()
            // The best voucher is chosen from the current voucher, combine order and assets;
            // VoucherUpdate is posted on the bus in both branches.
            val bestVoucher =
                VoucherHelper.selectBestVoucher(
                    onePayAmount,
                    viewModel.voucherLiveData.value,
                    buyPlaceCard?.getCombineOrderInfo(),
                    viewModel.assetsLiveData.value?.data
                )
            viewModel.setVoucher(bestVoucher)
            eventBus?.post(CardEvent.VoucherUpdate)
        } else {
            val assets = viewModel.assetsLiveData.value

            autoSelectVoucher(assets?.data)
            eventBus?.post(CardEvent.VoucherUpdate)
        }
        return
    }

    private fun animateDiscountSection(expand: Boolean) {
        // The fragment and view are passed explicitly so the retry below can re-post the same
        // call.
        val recyclerView = viewDataBinding.payInfoList
        recyclerView.post {
            animateDiscountSectionVisibility(this, recyclerView, expand)
        }
    }

    private fun animateDiscountSectionVisibility(
        fragment: PayInfoCardFragment,
        recyclerView: RecyclerView,
        expand: Boolean
    ) {
        // A missing row (position -1, equal to NO_POSITION) or a non-linear layout manager ends
        // the attempt: expand only clears the pending flag, collapse just marks the row hidden.
        val discountPosition = fragment.findDiscountPosition()
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        if (discountPosition == RecyclerView.NO_POSITION || layoutManager == null) {
            if (expand) {
                fragment.discountScrollPending = false
            } else {
                PayInfoUpdater.updatePayInfoVisible(
                    false,
                    viewModel.getPayInfos().value,
                    PayInfoType.DISCOUNT
                ) { freshPayInfo(it) }
            }
            return
        }
        // findViewByPosition returns null for rows that are not currently laid out, for example
        // off screen.
        val target = layoutManager.findViewByPosition(discountPosition)
        if (target == null) {
            if (expand) {
                recyclerView.scrollToPosition(discountPosition)
                // The missing row is retried once: the first miss scrolls to it and rebinds it,
                // then posts a second attempt. A second miss resets the counter and
                // stops, so a row that never lays out cannot cause an endless retry loop.
                if (fragment.scrollRetryCount == 0) {
                    fragment.scrollRetryCount++
                    (recyclerView.adapter as? PayInfoAdapter)?.notifyItemChanged(
                        discountPosition
                    )
                    recyclerView.post {
                        animateDiscountSectionVisibility(fragment, recyclerView, expand)
                    }
                    return
                }
                fragment.scrollRetryCount = 0
                fragment.discountScrollPending = false
            } else {
                PayInfoUpdater.updatePayInfoVisible(
                    false,
                    viewModel.getPayInfos().value,
                    PayInfoType.DISCOUNT
                ) { freshPayInfo(it) }
            }
            return
        }
        // Any running view animation is cleared so the new one starts from a clean state.
        target.clearAnimation()
        if (expand) {
            fragment.scrollRetryCount = 0
            // Only a pending expand first sets the row visible with height 0, so the animator
            // grows it from nothing; the pending flag is consumed here.
            if (fragment.isDiscountScrollPending()) {
                fragment.discountScrollPending = false
                target.visibility = View.VISIBLE
                target.layoutParams = target.layoutParams.apply {
                    height = 0
                }
            }
            VisibilityAnimator.animateVisibility(target, true)
        } else {
            // The row stays in the list until the collapse finishes; only the end callback marks
            // it hidden.
            VisibilityAnimator.animateVisibility(target, false) {
                PayInfoUpdater.updatePayInfoVisible(
                    false,
                    viewModel.getPayInfos().value,
                    PayInfoType.DISCOUNT
                ) { freshPayInfo(it) }
            }
        }
    }

    private fun freshPayInfo(
        payStatus: Int,
    ) {
        // Only visible rows are ever submitted to the adapter.
        val activeList = viewModel.getPayInfos().value?.filter { it.visible == View.VISIBLE }
        // ADD rebuilds the adapter only when its item count differs from the visible-row count: 3
        // items against 3 visible rows leaves it alone, a null adapter with a non-null list
        // rebuilds. Any other operator always builds a new adapter.
        if (payStatus == Operator.ADD.type) {
            val adapter = viewDataBinding.payInfoList.adapter
            if (adapter?.itemCount != activeList?.size) {
                // A new adapter is created rather than resubmitting to the old one, wired with
                // this fragment's row-click, two dialog, voucher-deduction and pending-flag
                // callbacks.
                viewDataBinding.payInfoList.adapter =
                    PayInfoAdapter(
                        { payInfo -> onPayInfoClicked(payInfo) },
                        { showProcessDialog(it) },
                        { showAssetsDialog(it) },
                        { getVoucherDeduction() },
                        parentFragment is AcrossTradeCenterFragment,
                        { isDiscountScrollPending() }
                    )
                (viewDataBinding.payInfoList.adapter as PayInfoAdapter).apply {
                    submitList(activeList)
                }
            }
        } else {
            viewDataBinding.payInfoList.adapter =
                PayInfoAdapter(
                    { payInfo -> onPayInfoClicked(payInfo) },
                    { showProcessDialog(it) },
                    { showAssetsDialog(it) },
                    { getVoucherDeduction() },
                    parentFragment is AcrossTradeCenterFragment,
                    { isDiscountScrollPending() }
                )
            (viewDataBinding.payInfoList.adapter as PayInfoAdapter).apply {
                submitList(activeList)
            }
        }
    }

    private fun applyCurrentChannelPromotion(): Boolean {
        // Returns false without touching the card when the card or its response is missing.
        val calculateCard = calculateCard ?: return false
        val currentResponse = calculateCard.getCalculateResponse() ?: return false
        val selectedChannel = payTypesCard?.getSelectedChannel()
        // Picks the first promotion whose paymentCode and paymentType match the selected channel
        // and whose discount is non-zero; with no selected channel both sides are compared against
        // null.
        val selectedPromotion = currentResponse.promotionAmt?.asSequence()
            ?.filter { item -> item.paymentCode == selectedChannel?.paymentCode }
            ?.firstOrNull { item ->
                item.paymentCode == selectedChannel?.paymentCode &&
                    item.paymentType == selectedChannel?.paymentType &&
                    (item.promotionDiscountAmount ?: 0) != 0
            }
        if (selectedPromotion != null) {
            // A fresh CalculateResponseLiveData is filled with the promotion's amounts, null
            // fields as 0 and actualAmount as empty, then given to the card both as response
            // holder and as listener.
            CalculateUseCase.CalculateResponseLiveData().apply {
                currentChannelPromotionDiscountAmount.value = selectedPromotion.promotionDiscountAmount ?: 0
                calculateCard.setCalculateResponse(
                    this,
                    selectedPromotion.voucherDeductAmount ?: 0,
                    selectedPromotion.cocoinDeductAmount ?: 0,
                    selectedPromotion.creditDeductAmount ?: 0,
                    selectedPromotion.actualCreditCount ?: 0,
                    selectedPromotion.combineDiscountAmount ?: 0,
                    selectedPromotion.actualAmount ?: ""
                )
                calculateResponseV2.value = currentResponse
                calculateCard.setCalculateListener(this)
            }
            return true
        }

        // Without a matching promotion the trade totals are applied the same way, yet the method
        // returns false; with no trade totals nothing is applied.
        val tradeAmount = currentResponse.tradeAmt ?: return false
        CalculateUseCase.CalculateResponseLiveData().apply {
            currentChannelPromotionDiscountAmount.value = tradeAmount.promotionDiscountAmount ?: 0
            calculateCard.setCalculateResponse(
                this,
                tradeAmount.voucherDeductAmount ?: 0,
                tradeAmount.cocoinDeductAmount ?: 0,
                tradeAmount.creditDeductAmount ?: 0,
                tradeAmount.actualCreditCount ?: 0,
                tradeAmount.combineDiscountAmount ?: 0,
                tradeAmount.actualAmount ?: ""
            )
            calculateResponseV2.value = currentResponse
            calculateCard.setCalculateListener(this)
        }
        return false
    }

    private fun getVoucherDeduction(): Int {
        // Given to the adapter as a lambda, so it reads the card's voucher amount at call time.
        return calculateCard?.getVoucherUseAmount() ?: 0
    }

    private fun buildDeductionExtra(): DeductionExtra {
        // Missing request fields become empty strings and a 0 amount, so the deduction screen
        // always receives a complete object.
        return DeductionExtra(
            payRequest?.mCountryCode ?: "",
            payRequest?.mCurrencyCode ?: "",
            payRequest?.mAmount ?: 0f,
            payRequest?.mPackageName ?: "",
            getScreenType(),
            payRequest?.mProductName ?: "",
            payRequest?.mToken ?: "",
            payRequest?.mPartnerId ?: "",
            payRequest?.mPartnerOrder ?: "",
            payRequest?.processToken ?: "",
            payRequest?.mSource ?: ""
        )
    }

    private fun findDiscountPosition(): Int {
        // Searches the adapter's submitted list, which holds only visible rows, so a hidden
        // discount row gives -1.
        val adapter = viewDataBinding.payInfoList.adapter as? PayInfoAdapter ?: return -1
        adapter.currentList.forEachIndexed { index, payInfo ->
            if (payInfo.payInfoType == PayInfoType.DISCOUNT) {
                return index
            }
        }
        return -1
    }

    private fun refreshPayInfo() {
        // 读取计算卡片中的各项金额
        val payCount = calculateCard?.getKebiAmount() ?: 0
        // The card's amounts feed the sections as follows: the kebi amount is the balance count,
        // the voucher use amount the voucher count, the combine discount amount both the credit
        // and attach counts, and the actual amount string is the onePayAmount for balance and
        // credit.
        val onePayAmount = calculateCard?.getVoucherUseAmount() ?: 0
        val payDoubleCount = calculateCard?.getCombineDiscountAmount() ?: 0
        val payThreeCount = calculateCard?.getCombineDiscountAmount() ?: 0
        val discountFour = calculateCard?.getActualAmount() ?: "0"
        val selectGoodsOrder = buyPlaceCard?.isPlaceSelected() ?: false
        val combineOrderInfo = buyPlaceCard?.getCombineOrderInfo()
        // Sign requests only resubmit the visible rows and skip every section update.
        if (payRequest?.isSign == true) {
            freshPayInfo(Operator.ADD.type)
            return
        }
        // 依次更新折扣、余额、优惠券、积分与附加信息区域
        updateDiscountSection()
        // The discount update runs first, but any animation it posts runs only after all later
        // sections here have been updated.
        updateBalanceSection(payCount, discountFour)
        updateVoucherSection(onePayAmount, selectGoodsOrder, combineOrderInfo)
        updateCreditSection(payDoubleCount, discountFour)
        updateAttachSection(payThreeCount, combineOrderInfo)
    }

    private fun subscribeEvents() {
        // Without a bus or its event flow, no events are handled for this view.
        val eventBus = eventBus ?: return
        val events = eventBus.events ?: return

        // Collected in the view lifecycle scope, so collection ends when the view is destroyed and
        // starts again only with the next subscribeEvents call.
        events.onEach { event ->
            when (event) {
                CardEvent.ChannelSelectedEvent -> {
                    // The channel's promotion is pushed into the calculation card before
                    // refreshPayInfo reads its amounts; the Boolean result is not used.
                    applyCurrentChannelPromotion()
                    refreshPayInfo()
                }

                CardEvent.CalculationCompletedEvent -> {
                    refreshPayInfo()
                }

                CardEvent.BuyPlaceSelectChanged -> {
                    // Place counts 1 and 3 reapply the voucher unless the container flags a
                    // voucher just returned from selection; count 2 only toggles the ATTACH row;
                    // other counts are ignored.
                    when (buyPlaceCard?.getPlaceCount()) {
                        1 -> {
                            if (cardContainer?.getIsSelectVoucherBack() != true) {
                                applyVoucherChange(buyPlaceCard?.isPlaceSelected() == true)
                            }
                        }

                        2 -> {
                            updateAttachInfo(buyPlaceCard?.isPlaceSelected() == true)
                        }

                        3 -> {
                            if (cardContainer?.getIsSelectVoucherBack() != true) {
                                applyVoucherChange(buyPlaceCard?.isPlaceSelected() == true)
                            }
                        }
                    }
                }

                else -> {}
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun setupPayInfo() {
        // Without a payRequest the initial rows are not built.
        val request = payRequest ?: return
        viewModel.showPayInfo(resources, request)
    }

    /**
     * 初始化 RecyclerView
     * - 跨端页面时去掉底部间距
     * - 关闭固定尺寸并交由 UiHelper 处理
     */
    private fun setupRecyclerView() {
        // The cast assumes the list's layout params are FrameLayout params and throws
        // ClassCastException otherwise; only across-screen mode reaches it.
        val isAcrossScreen = parentFragment is AcrossTradeCenterFragment
        viewDataBinding.apply {
            if (isAcrossScreen) {
                val layoutParams =
                    payInfoList.layoutParams as FrameLayout.LayoutParams
                layoutParams.bottomMargin = 0
                payInfoList.layoutParams = layoutParams
            }
            payInfoList.setHasFixedSize(false)
            UiHelper.setupRecyclerView(payInfoList)
        }
    }

    override fun getTotalAmount(): Float? {
        // Returns the coin amount that updateAmount last stored in discountRate.
        return viewModel.discountRate.value
    }

    override fun getDiscount(): Float? {
        // Returns the credit amount that setAmountWithFlag last stored in cashbackRate.
        return viewModel.cashbackRate.value
    }

    override fun getVoucher(): Voucher? {
        return viewModel.voucherLiveData.value
    }

    override fun setVoucher(voucher: Voucher?) {
        viewModel.setVoucher(voucher)
    }

    override fun isVoucherApplied(): Boolean {
        // Depends only on the combine order's voucher list, not on the voucher held in the view
        // model.
        return (cardContainer?.buyPlaceCard?.getCombineOrderInfo()?.voucherInfos?.isNotEmpty() == true)
    }

    override fun getAssets(): V2Assets? {
        return viewModel.assetsLiveData.value?.data
    }

    override fun updateAmount(currentCoCoin: Float?, isUseMaxCoinDeduction: Boolean) {
        PayLogUtil.logDebugWithTag(
            "PayInfoCardFragment",
            "updateCoCoinFromActivityResult: currentCoCoin=$currentCoCoin, isUseMaxCoinDeduction=$isUseMaxCoinDeduction"
        )
        // The deduction status is copied with only the coin flag changed, starting from a default
        // when none exists, then CoCoinUpdate is posted on the shared bus.
        viewModel.discountRate.value = currentCoCoin
        val deductionStatus = viewModel.deductionStatusLiveData.value
            ?: VirtualAssetDeductionStatus()
        viewModel.setDeductionStatus(
            deductionStatus.copy(isUseMaxCoinDeduction = isUseMaxCoinDeduction)
        )
        eventBus?.post(CardEvent.CoCoinUpdate)
    }

    override fun setAmountWithFlag(currentCredit: Float?, isUseMaxCreditDeduction: Boolean) {
        PayLogUtil.logDebugWithTag(
            "PayInfoCardFragment",
            "updateCreditFromActivityResult: currentCredit=$currentCredit, isUseMaxCreditDeduction=$isUseMaxCreditDeduction"
        )
        // Same pattern as updateAmount for credit: only the credit flag changes in the copied
        // status, then CredibitUpdate is posted.
        viewModel.cashbackRate.value = currentCredit
        val deductionStatus = viewModel.deductionStatusLiveData.value
            ?: VirtualAssetDeductionStatus()
        viewModel.setDeductionStatus(
            deductionStatus.copy(isUseMaxCreditDeduction = isUseMaxCreditDeduction)
        )
        eventBus?.post(CardEvent.CredibitUpdate)
    }

    override fun updateVoucher(isSelectVoucherBack: Boolean, currentVoucher: Voucher?) {
        PayLogUtil.logDebugWithTag(
            "PayInfoCardFragment",
            "updateVoucherFromActivityResult: isSelectVoucherBack=$isSelectVoucherBack, currentVoucher=$currentVoucher"
        )
        // The container flag is set before the voucher, so a BuyPlaceSelectChanged event handled
        // while it is true skips the automatic voucher change.
        cardContainer?.setIsSelectVoucherBack(isSelectVoucherBack)
        viewModel.setVoucher(currentVoucher)
        eventBus?.post(CardEvent.VoucherUpdate)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Open dialogs are dismissed before the configuration change is passed on; the references
        // themselves are kept.
        assetsDialog?.dismiss()
        processDialog?.dismiss()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewDataBinding =
            PayInfoBinding.inflate(
                inflater,
                container,
                false
            )
        return viewDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration comes first so the container can reach this card; loadData observes with
        // viewLifecycleOwner, which is available from here on, and events are subscribed last,
        // after the list is set up.
        cardContainer?.registerPayInfoCard(this)
        setupPayInfo()
        loadData()
        setupRecyclerView()
        subscribeEvents()
    }

    companion object
}
