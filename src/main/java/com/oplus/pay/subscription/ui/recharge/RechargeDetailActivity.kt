/*
 * Shows the details of one coin transaction record that arrives as serializable intent extras.
 * onCreate copies the three extras into CoCoinOrderViewModel, fills the page at once from the
 * recharge info, then asks for the order detail and calls submitOrder. A successful detail
 * response reveals the title and trade-detail block and fills in the merchant, amounts, discounts
 * and payment method. The menu extra is cut down before the toolbar reads it, and Launcher.start
 * writes the extras under the same keys onCreate reads.
 */
package com.oplus.pay.subscription.ui.recharge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.subscription.CoinOperateType
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.RechargeInfoExtra
import com.oplus.pay.subscription.StatusType
import com.oplus.pay.subscription.model.CoCoinOrderDetailParam
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.response.ChildrenMenuItem
import com.oplus.pay.subscription.model.response.CoCoinOrderDetailResponse
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.viewmodel.CoCoinOrderViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import app.ui.binding2.RechargeDetailBinding
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import app.util3.ClipboardHelper
import network.NetworkUtils
import span.LinkSpan
import java.lang.ref.SoftReference
import java.math.BigDecimal
import kotlin.LazyThreadSafetyMode

class RechargeDetailActivity : BaseActivity() {

    /**
     * Inflated on first access, which is the setContentView call in onCreate; every later binding
     * use reaches the same instance.
     */
    private val binding: RechargeDetailBinding by lazy {
        RechargeDetailBinding.inflate(layoutInflater)
    }

    /**
     * NONE mode skips synchronization, and the shown code reads it only from lifecycle callbacks
     * and UI listeners on the main thread.
     */
    private val viewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        val provider = ViewModelProvider(this)
        return@lazy provider.get(CoCoinOrderViewModel::class.java)
    }


    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras at all, the three values are left untouched and the later code falls back
        // to null or empty strings.
        intent.extras?.also {
            viewModel.rechargeInfoExtra.value = (it.getSerializable("recharge_info") as? RechargeInfoExtra)
            // The filtered list must be in place before fillRechargeDetails runs initToolbar,
            // which reads menuExtra.value.menus; a null menus list stays null.
            viewModel.menuExtra.value = (it.getSerializable("extra_menu") as? MenuExtra)?.apply {
                // 只需要客服入口
                menus = menus?.filter { response -> "CUSTOMER_CONSULT" == response.menuCode } as MutableList<ChildrenMenuItem>?
            }
            viewModel.subscriptionExtra.value = (it.getSerializable("key_extra_recharge_info") as? SubscriptionExtra)
        }
        // Must run before fillRechargeDetails, because initToolbar and the scroll setup look up
        // R.id.toolbar and R.id.divider_line with findViewById.
        setContentView(binding.rootView)
        // The intent data is shown first, so the page has content while the detail request is in
        // flight.
        fillRechargeDetails()
        adjustSystemBars()
        fetchCoCoinOrderDetail()
        // Every missing value is sent as an empty string, and ssoid is always empty here; no
        // result of this call is observed in this class.
        viewModel.submitOrder(
            ssoid = "",
            reqpkg = packageName,
            token = viewModel.subscriptionExtra.value?.token ?: "",
            tradeType = viewModel.rechargeInfoExtra.value?.operateType ?: "",
            order = viewModel.rechargeInfoExtra.value?.serialNo ?: "",
            kebiRecord = viewModel.rechargeInfoExtra.value?.amount ?: "",
            partnerId = viewModel.subscriptionExtra.value?.bizExt?.partnerCode?: ""
        )
    }

    private fun fetchCoCoinOrderDetail() {
        // Without a connection the request is skipped, and the title and trade-detail block stay
        // in their layout state because only bindOrderDetail makes them visible.
        if (!NetworkUtils.isNetworkConnected(AppRuntime.getAppContext())) {
            ToastUtil.showToast(R.string.net_error)
            return
        }
        //如果请求成功需要调用bindOrderDetail刷新页面
        //如果请求失败，则打印日志并提示用户
        val coCoinOrderDetailParam = CoCoinOrderDetailParam(
            viewModel.subscriptionExtra.value?.bizExt?.processToken,
            viewModel.rechargeInfoExtra.value?.serialNo,
            viewModel.rechargeInfoExtra.value?.operateType,
            viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: ""
        )
        // Observed with the activity as lifecycle owner; a SUCCESS with null data changes nothing,
        // and statuses other than SUCCESS and ERROR are ignored.
        val data = viewModel.loadCoCoinOrderDetail(coCoinOrderDetailParam)
        data.observe(this){
            when(it.status){
                Status.SUCCESS -> {
                    it.data?.let { response ->
                        bindOrderDetail(response)
                    }
                }
                Status.ERROR -> {
                    // The message and code are joined with no separator, e.g. message "timeout"
                    // and code 500 log as "timeout500".
                    PayLogUtil.logErrorWithTag("RechargeDetailActivity", "getCoCoinOrderDetail error ${it.message}${it.code}")
                    ErrorMessageHelper.showErrorToast(it.code, it.message)
                }
                else -> {}
            }
        }
    }

    private fun initToolbar() {
        val toolbar = findViewById<COUIToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.opay_paysub_kebi_detail)
        toolbar.setIsTitleCenterStyle(false)
        toolbar.navigationIcon = ContextCompat.getDrawable(toolbar.context, R.drawable.coui_back_arrow)
        // Repeated taps within 500 ms are absorbed, so finish is not triggered several times in a
        // row.
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
            finish()
        })
        // toList hands over a copy of the already filtered menu list, or null when there is none;
        // every other value comes from the subscription extra and may be null.
        MenuObserver().apply {
            bindToolbarMenu(
                activity = this@RechargeDetailActivity,
                toolbar = toolbar,
                menuList = viewModel.menuExtra.value?.menus?.toList(),
                processToken = viewModel.subscriptionExtra.value?.bizExt?.processToken,
                token = viewModel.subscriptionExtra.value?.token,
                enterType = "3",
                countryCode = viewModel.subscriptionExtra.value?.bizExt?.countryCode,
                merchantNo = viewModel.subscriptionExtra.value?.bizExt?.partnerCode,
                currencyCode = viewModel.subscriptionExtra.value?.bizExt?.currency
            )
        }
    }

    /*
    * 填充默认数据
    * */
    private fun fillRechargeDetails() {
        // Runs first so the toolbar and its menu exist before the rows are filled.
        initToolbar()
        // 大屏适配
        val uiHelper = UiHelper
        uiHelper.attachScrollVisibility(
            scroller = binding.rechargeDetailScrollView,
            topView = findViewById(R.id.divider_line)
        )
        // With no recharge info, none of these rows is filled, but the layout direction below is
        // still applied.
        viewModel.rechargeInfoExtra.value?.also {
            binding.rechargeDetailProductsName.text = it.productsName ?: ""
            setAmountText(binding.rechargeDetailAmount, it.amount ?: "")
            // The plural form is picked from the integer part, while the text shows the raw
            // string. For example, "12.50" uses quantity 12 and displays "12.50". A balanceTo that
            // does not parse as a decimal uses quantity 0.
            val balanceTo = it.balanceTo?.toBigDecimalOrNull()?.toFloat()?.toInt() ?: 0
            binding.rechargeDetailKebiBalance.text =
                resources?.getQuantityString(
                    R.plurals.opay_paysub_coin_unit,
                    balanceTo,
                    it.balanceTo ?: ""
                )
            // May hide the optional rows, so it has to run before bindOrderDetail can show some of
            // them again.
            bindOperateStatus(it)
            setCopyableText(binding.orderNumber, it.serialNo ?: "")
            binding.tradeTime.text = it.transactionTime
        }
        // The large-screen check decides the hierarchy style of the row container.
        binding.rechargeDetailLinearLayout.setIsParentChildHierarchy(uiHelper.isLargeScreenActivity(this))
        // Value text views are aligned to the side opposite the labels for the current locale.
        applyLayoutDirection(binding.rechargeDetailTradeType)
        applyLayoutDirection(binding.rechargeDetailKebiBalance)
        applyLayoutDirection(binding.tradeStatus)
        applyLayoutDirection(binding.appName)
        applyLayoutDirection(binding.originAmount)
        applyLayoutDirection(binding.kebiDiscount)
        applyLayoutDirection(binding.voucherDiscount)
        applyLayoutDirection(binding.creditDiscount)
        applyLayoutDirection(binding.actualAmount)
        applyLayoutDirection(binding.paymentMethod)
        applyLayoutDirection(binding.orderNumber)
        applyLayoutDirection(binding.tradeTime)
    }

    /**
     * Called only for the RECHARGE operate type. bindOrderDetail never touches originAmountLayout,
     * so the origin row stays hidden afterwards, while each discount row comes back when its
     * amount is non-null and not "0".
     */
    private fun hideOptionalRows() {
        binding.kebiDiscountLayout.visibility = View.GONE
        binding.kebiDiscountDivider.visibility = View.GONE
        binding.voucherDiscountLayout.visibility = View.GONE
        binding.voucherDiscountDivider.visibility = View.GONE
        binding.creditDiscountLayout.visibility = View.GONE
        binding.creditDiscountDivider.visibility = View.GONE
        binding.originAmountLayout.visibility = View.GONE
        binding.originAmountDivider.visibility = View.GONE
    }

    private fun applyLayoutDirection(view: TextView) {
        // Reads the app context's locale on each call, so a locale change shows up on the next
        // bind.
        val curLanguageRTL = TextUtilsCompat.getLayoutDirectionFromLocale(AppRuntime.getAppContext().resources.configuration.locale) == View.LAYOUT_DIRECTION_RTL
        // The second gravity assignment replaces the first, so the result is LEFT with LTR text in
        // RTL locales and RIGHT with inherited text direction otherwise.
        if (curLanguageRTL) {
            view.gravity = Gravity.START
            view.gravity = Gravity.LEFT
            view.textDirection = View.TEXT_DIRECTION_LTR
        } else {
            view.gravity = Gravity.END
            view.gravity = Gravity.RIGHT
            view.textDirection = View.TEXT_DIRECTION_INHERIT
        }
    }

    private fun setAmountText(view: TextView, amount: String) {
        val language = AppRuntime.getAppContext().resources.configuration.locale.language
        // For these languages the amount gets a left-to-right mark in front so digits and signs
        // keep LTR order, and it is aligned left; otherwise the view keeps its layout gravity,
        // since applyLayoutDirection is never applied to the amount view.
        if (language.contains("ug")) {
            view.text = "\u200e$amount"
            view.gravity = Gravity.START or Gravity.LEFT
        } else {
            view.text = amount
        }
    }

    /*
    * 绑定订单详情数据
    * */
    private fun bindOrderDetail(response: CoCoinOrderDetailResponse) {
        // These two sections become visible only here, once a detail response has arrived.
        binding.rechargeDetailTitle.visibility = View.VISIBLE
        binding.tradeDetailInfoLayout.visibility = View.VISIBLE

        // 交易状态
        when (response.status) {
            // A status other than OK or REFUNDED leaves tradeStatus with whatever text it already
            // had.
            StatusType.OK.status -> {
                binding.tradeStatus.text = getString(R.string.opay_paysub_trade_success)
            }

            StatusType.REFUNDED.status -> {
                binding.tradeStatus.text = getString(R.string.opay_paysub_refund_success)
            }
        }

        // 商家名称
        binding.appName.text = response.merchantName

        // 原价
        binding.originAmount.text = "¥" + response.originAmount

        // 各优惠项
        response.cocoinAmount?.takeIf { it != "0" }?.let {
            binding.kebiDiscount.text = "-¥$it"
            binding.kebiDiscountLayout.visibility = View.VISIBLE
            binding.kebiDiscountDivider.visibility = View.VISIBLE
        } ?: run {
            binding.kebiDiscountLayout.visibility = View.GONE
            binding.kebiDiscountDivider.visibility = View.GONE
        }

        // Same rule as the coin discount, applied to the voucher amount.
        response.voucherAmount?.takeIf { it != "0" }?.let {
            binding.voucherDiscount.text = "-¥$it"
            binding.voucherDiscountLayout.visibility = View.VISIBLE
            binding.voucherDiscountDivider.visibility = View.VISIBLE
        } ?: run {
            binding.voucherDiscountLayout.visibility = View.GONE
            binding.voucherDiscountDivider.visibility = View.GONE
        }

        // Same rule again, applied to the credit amount.
        response.creditAmount?.takeIf { it != "0" }?.let {
            binding.creditDiscount.text = "-¥$it"
            binding.creditDiscountLayout.visibility = View.VISIBLE
            binding.creditDiscountDivider.visibility = View.VISIBLE
        } ?: run {
            binding.creditDiscountLayout.visibility = View.GONE
            binding.creditDiscountDivider.visibility = View.GONE
        }

        // 实付金额
        binding.actualAmount.text = "¥" + response.amount

        // 支付方式
        binding.paymentMethod.text = response.payType
    }

    /*
    * 绑定操作类型对应文案
    * */
    private fun bindOperateStatus(rechargeInfoExtra: RechargeInfoExtra) {
        // An operate type that matches none of the branches leaves both texts as the layout sets
        // them; only the two refund branches turn the status text red.
        when (rechargeInfoExtra.operateType) {
            // Only a recharge hides the optional rows, since its detail has no origin amount row.
            CoinOperateType.RECHARGE.operateType -> {
                // 可币充值成功
                binding.rechargeDetailTradeStatus.text = getString(R.string.opay_paysub_recharge_success)
                // 可币充值
                binding.rechargeDetailTradeType.text = getString(R.string.opay_paysub_kebi_recharge)
                hideOptionalRows()
            }

            CoinOperateType.CONSUME_REFUND.operateType -> {
                // 订单款已退成功
                binding.rechargeDetailTradeStatus.text = getString(R.string.opay_paysub_order_refund_success)
                // 订单退款
                binding.rechargeDetailTradeType.text = getString(R.string.opay_paysub_order_refund)
                binding.rechargeDetailTradeStatus.setTextColor(getColor(R.color.coui_color_label_theme_red))
            }

            CoinOperateType.RECHARGE_REFUND.operateType -> {
                // 可币已退成功
                binding.rechargeDetailTradeStatus.text = getString(R.string.opay_paysub_kebi_refund_success)
                // 可币充值退款
                binding.rechargeDetailTradeType.text = getString(R.string.opay_paysub_kebi_refund)
                binding.rechargeDetailTradeStatus.setTextColor(getColor(R.color.coui_color_label_theme_red))
            }

            CoinOperateType.CONSUME.operateType -> {
                // 可币支付成功
                binding.rechargeDetailTradeStatus.text = getString(R.string.opay_paysub_kebi_discount_success)
                // 可币消费
                binding.rechargeDetailTradeType.text = getString(R.string.expend_kebi)
            }

            CoinOperateType.DEDUCT.operateType -> {
                // 可币已扣除
                binding.rechargeDetailTradeStatus.text = getString(R.string.opay_paysub_cocion_deducted)
                // 可币扣除
                binding.rechargeDetailTradeType.text = getString(R.string.opay_paysub_cocion_deduct)
            }

            CoinOperateType.PRESENT.operateType -> {
                // 分发成功
                binding.rechargeDetailTradeStatus.text = getString(R.string.opay_paysub_distributed)
                // 客服分发充值
                binding.rechargeDetailTradeType.text = getString(R.string.opay_paysub_customer_service_distribution)
            }
        }
    }

    /*
     * 页面全面屏相关适配
     * */
    private fun adjustSystemBars() {
        // 仅在全面屏手势下才需适配
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.adaptSystemBars(this)
        }
    }

    /**
     * Builds "order, two spaces, copy label" and makes only the label clickable; e.g. order "A1"
     * with label "Copy" gives "A1  Copy", where the span runs from index 4 to 8.
     */
    private fun setCopyableText(textView: TextView, partnerOrder: String) {
        val copyString = getString(R.string.opay_paysub_copy)
        val text = "$partnerOrder  $copyString"
        val spannableString = SpannableStringBuilder(text)

        // updateDrawState reads the activity through this reference and returns without recoloring
        // once it has been cleared.
        val activityReference = SoftReference(this)

        val linkSpan = object : LinkSpan(this) {
            @SuppressLint("ResourceType")
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                val activity = activityReference.get() ?: return
                // The link is drawn in the theme blue, with no underline and no shadow.
                ds.color = ContextCompat.getColor(activity,R.color.opay_ft_pay_subscription_opay_paysub_0066ff_5c9dff)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }

        linkSpan.setOnClickAction {
            // The clipboard gets partnerOrder alone, not the label; the block reads
            // binding.orderNumber, which is the only view this method is called with.
            binding.orderNumber.text?.also {
                ClipboardHelper.copyToClipboard(AppRuntime.getAppContext(), partnerOrder)
                ToastUtil.showToast(R.string.opay_paysub_copy_success)
            }
        }

        // indexOf gives the first occurrence of the label, and SPAN_EXCLUSIVE_EXCLUSIVE stops text
        // inserted at either edge from joining the span.
        val start = text.indexOf(copyString)
        val end = start + copyString.length
        spannableString.setSpan(
            linkSpan,
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        textView.text = spannableString
        // LinkMovementMethod routes taps to the span, and the transparent highlight removes the
        // pressed background.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    /**
     * The keys written here must match the ones onCreate reads; a null argument is stored as null
     * and comes back as null through the safe casts there.
     */
    companion object Launcher {
        fun start(
            context: Activity,
            recharge: RechargeInfoExtra?,
            menuExtra: MenuExtra?,
            subscriptionExtra: SubscriptionExtra?
        ) {
            val bundle = Bundle()
            bundle.putSerializable("recharge_info", recharge)
            bundle.putSerializable("key_extra_recharge_info", subscriptionExtra)
            bundle.putSerializable("extra_menu", menuExtra)
            val intent = Intent(context, RechargeDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
