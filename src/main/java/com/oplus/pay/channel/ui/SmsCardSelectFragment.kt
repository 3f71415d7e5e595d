/*
 * Lets the user pick a recharge amount for an SMS card from a grid and reports the choice to the
 * parent fragment through the fragment result API. onViewCreated parses the arguments: the JSON
 * amount list is filtered to amounts not below the product price, and the merchant config's USD
 * rate entry may replace the currency code. A loading dialog covers the account query that fills
 * the bottom tip. The adapter writes each pick into selectedAmount, which the bottom button checks
 * against the price before sending the pay result. Back navigation, cancelling the dialog or
 * missing arguments send the cancel result instead.
 */
package com.oplus.pay.channel.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.currency.CurrencyHelper
import app.dialog2.PayDialogs
import app.widget.DebouncedClickListener
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.CurrencyType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.ui.util.UiHelper
import button.ButtonHelper
import quickadapter.SpacingItemDecoration
import lanrolix.CurrencyAdapter
import ui.util.showProgressWithTips
import json.GsonHolder
import java.math.BigDecimal
import java.util.Collections
import kotlin.LazyThreadSafetyMode

/**
 * 选择短信卡充值金额
 */
class SmsCardSelectFragment : Fragment(), CurrencyAdapter.CurrencySelectListener {

    /** 当前选中的金额 */
    private var selectedAmount: String? = null

    /**
     * Created in initRecyclerView; stays null when the fragment has no arguments, so later uses go
     * through safe calls.
     */
    private var adapter: CurrencyAdapter? = null

    /**
     * Backing list handed to the adapter; filled once per view creation by parseArguments.
     */
    private val amountOptions: MutableList<String> = mutableListOf()

    // 通过Merchant获取商品汇率信息
    private val cacheKey by lazy {
        // Read on first use, which is inside parseArguments or the tip observer, so the activity
        // must be attached by then; a missing extra yields an empty key for
        // ConfigHelper.getBizConfig.
        val selectionArgument = activity?.intent?.extras?.getString("key_merchant_info")
        selectionArgument ?: ""
    }

    /**
     * Built once on first access and reused by every show and dismiss; NONE mode assumes
     * main-thread access only. Touching outside never cancels it, so only a real cancel reaches
     * the listener set in showLoadingDialog.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        val dialog = PayDialogs.showProgressDialog(requireActivity())
        dialog.setCanceledOnTouchOutside(false)
        dialog
    }

    companion object {
        /**
         * 创建新实例。
         */
        fun newInstance(arguments: Bundle?): Fragment =
            SmsCardSelectFragment().apply { this.arguments = arguments }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.opay_ft_channel_manager_api_fragment_sms_card_select,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view)

        // onViewCreated can run again for the same fragment instance when its view is recreated;
        // without clearing, parseArguments would append the amounts a second time.
        amountOptions.clear()

        // initRecyclerView returns Unit, so the let result is non-null exactly when arguments
        // exist; handled is false only for a null Bundle.
        val handled = arguments?.let { bundle ->
            val (currencyCode, productPrice) = parseArguments(bundle)
            showBottomTip(view, currencyCode)
            initBottomButton(view, productPrice)
            initRecyclerView(
                view,
                currencyCode = currencyCode
            )
        } != null

        if (!handled) {
            sendCancelResult()
        }
    }

    /**
     *  从 Bundle 中解析限额列表和本地货币编码。
     * @param bundle 包含限额列表和本地货币编码的 Bundle。
     * @return 返回本地货币编码和商品价格。
     */
    private fun parseArguments(bundle: Bundle): Pair<String?, String> {
        // A missing entry becomes the text null, which Gson parses to a null list, so the filtered
        // list ends up empty rather than throwing.
        val limitDataStr = bundle.getSerializable("key_limit_data")
        val stringList: List<String>? = try {
            GsonHolder.gson.fromJson(limitDataStr.toString(), object : TypeToken<List<String>>() {}.type)
        } catch (e: Exception) {
            PayLogUtil.logError(e.message)
            null
        }
        var localCurrencyCode: String? = bundle.getString("key_currency_code")
        val productPrice: String = bundle.getString("product_price") ?: "0"
        val product = CurrencyHelper.scaleDecimal(productPrice)

        val filteredList = if (stringList != null) {
            buildList{
                stringList.forEach {
                    // Keeps amounts greater than or equal to the price, compared as scaled
                    // decimals; with price 5 and list 1, 5, 10 only 5 and 10 remain.
                    if (CurrencyHelper.scaleDecimal(it.toString()).compareTo(product)==1
                        || CurrencyHelper.scaleDecimal(it.toString())
                        .compareTo(product) == 0) {
                        add(it)
                    }
                }
            }
        } else {
            Collections.emptyList()
        }
        if (filteredList.isEmpty()) {
        }
        amountOptions.addAll(filteredList)

        // The merchant config entry whose source is USD supplies the destination currency; if it
        // is absent or has no destination, the bundle's currency code stays.
        val merchantInfo = ConfigHelper.getBizConfig(cacheKey)
        var exchangeRate =
            merchantInfo?.exchangeRateList?.find { it.srcCurrency == CurrencyType.USD.value }
        if (exchangeRate != null && exchangeRate.dstCurrency != null) {
            localCurrencyCode = exchangeRate.dstCurrency
        }
        PayLogUtil.logInfoWithTag(SelectFragmentTag.tag,"localCurrency:$localCurrencyCode")
        return Pair(localCurrencyCode, productPrice)
    }

    /**
     * 初始化标题栏和返回事件。
     * @param rootView 根视图，用于查找标题栏控件。
     */
    private fun initToolbar(rootView: View) {
        val toolbar = rootView.findViewById<COUIToolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.sms_card_select_header_title)
        toolbar.setNavigationIcon(R.drawable.coui_back_arrow)
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500) {
            sendCancelResult()
        })
    }

    /**
     *  初始化 RecyclerView，设置布局管理器、适配器和空间项装饰。
     * @param rootView 根视图，用于查找 RecyclerView 控件。
     * @param currencyCode 本地货币编码，用于适配器显示。
     */
    private fun initRecyclerView(
        rootView: View,
        currencyCode: String?,
    ) {
        // The divider and scroll view are linked by UiHelper.attachScrollVisibility at the end of
        // this method.
        val dividerLine = rootView.findViewById<View>(R.id.divider_line)
        val scrollView = rootView.findViewById<View>(R.id.scroll_view)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.card_select_recycler_view)
        val span = 3
        // Three amount cells per row, with 8dp and 6dp spacing converted to pixels through the
        // application context.
        recyclerView.layoutManager = GridLayoutManager(activity, span)
        recyclerView.addItemDecoration(
            SpacingItemDecoration(
                DisplayUtil.dpToPx(AppContext.requiredContext, 8f),
                DisplayUtil.dpToPx(AppContext.requiredContext, 6f)
            )
        )
        recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER

        adapter = CurrencyAdapter(
            currencyCode = currencyCode ?: "",
            listener = this
        ).also { recyclerView.adapter = it }
        // Submits the list filled by parseArguments, which must run first; onViewCreated keeps
        // that order.
        adapter?.submitList(amountOptions)

        UiHelper.attachScrollVisibility(scrollView as NestedScrollView, dividerLine)
    }

    /**
     * 初始化底部按钮，设置点击事件和按钮样式。
     * @param rootView 根视图，用于查找按钮控件。
     * @param productPrice 商品价格，用于比较当前选中金额是否满足要求。
     */
    private fun initBottomButton(rootView: View, productPrice: String) {
        val bottomButton = rootView.findViewById<COUIButton>(R.id.btn_bottom)
        ButtonHelper(bottomButton, 6)
        bottomButton.setOnClickListener(DebouncedClickListener(500) {
            // No selection counts as 0, so the click stops with a toast and no result is sent.
            val currentBd = CurrencyHelper.scaleDecimal(selectedAmount ?: "0")
            if (currentBd <= BigDecimal(0)) {
                PayLogUtil.logErrorWithTag(SelectFragmentTag.tag,"currentBd <=0 ,return")
                ToastUtil.show(getString(R.string.sms_card_select_header_title))
                return@DebouncedClickListener
            }
            val product = CurrencyHelper.scaleDecimal(productPrice)
            // A positive amount below the price asks for confirmation; for price 10 and selection
            // 5 the dialog shows, and only its positive button sends the pay result, while cancel
            // just closes it.
            if (currentBd < product) {
                PayDialogs.showSimpleDialog(
                    requireActivity(),
                    getString(R.string.sms_card_select_insufficient),
                    getString(R.string.cancel),
                    getString(R.string.continue_pay)
                ) { dialog, which ->
                    dialog.dismiss()
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        sendPayResult()
                    }
                }.show()
            } else {
                sendPayResult()
            }
        })
    }

    /**
     * 在底部显示提示文本，包括用户名、当前货币到余额的兑换比率。
     * @param rootView 根视图，用于查找提示文本控件。
     * @param currencyCode 本地货币编码，用于显示在提示文本中。
     */
    private fun showBottomTip(
        rootView: View,
        currencyCode: String?,
    ) {
        val bottomTipText = rootView.findViewById<TextView>(R.id.tv_card_select_bottom_tip)
        // The dialog stays up until the observer sees a null result, SUCCESS or ERROR; other
        // statuses leave it showing.
        showLoadingDialog()
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and a
        // recreated view starts a fresh query.
        AssetsHelper.queryAssetsOverview(requireContext())
            .observe(viewLifecycleOwner) { result ->
                if (result == null) {
                    PayLogUtil.logErrorWithTag(SelectFragmentTag.tag,"Account info result is null")
                    dismissLoadingDialog()
                    return@observe
                }
                when (result.status) {
                    Status.SUCCESS -> {
                        dismissLoadingDialog()
                        val account = result.data
                        // A missing account or name falls back to a masked placeholder in the tip.
                        val accountName = account?.accountName ?: "***"
                        val merchantInfo = ConfigHelper.getBizConfig(cacheKey)
                        // Uses the CCI-source entry, unlike parseArguments, which looks up the USD
                        // entry; a blank or missing rate switches to the failure text that shows
                        // only the account name.
                        val exchangeRate =
                            merchantInfo?.exchangeRateList?.find { it.srcCurrency == CurrencyType.CCI.value }
                        val rate = exchangeRate?.srcToDstRate
                        if (rate.isNullOrBlank()) {
                            bottomTipText.text = getString(
                                R.string.sms_card_select_bottom_tip_failure,
                                accountName
                            )
                        } else {
                            bottomTipText.text = getString(
                                R.string.sms_card_select_bottom_tip,
                                accountName,
                                CurrencyHelper.scaleDecimal(rate, roundingMode = 0).toPlainString(),
                                currencyCode
                            )
                        }
                    }

                    // On error the tip text keeps its layout value; only the dialog is closed.
                    Status.ERROR -> {
                        dismissLoadingDialog()
                    }

                    else -> {}
                }
            }
    }

    /**
     * 发送支付结果给父 Fragment。
     */
    private fun sendPayResult() {
        // Both results go to the same request key; the action extra is 513 here and 514 for
        // cancel, which is how the parent tells them apart.
        val result = Bundle().apply {
            // The amount falls back to 0, although the button path only reaches here with a
            // positive selection.
            putString("key_card_amount", selectedAmount ?: "0")
            putInt("sms_card_select_action_result_extra", 513)
        }
        parentFragmentManager.setFragmentResult("sms_card_select_request_key", result)
    }

    /**
     * 发送取消操作给父 Fragment。
     */
    private fun sendCancelResult() {
        val result = Bundle().apply {
            putInt(
                "sms_card_select_action_result_extra",
                514
            )
        }
        parentFragmentManager.setFragmentResult("sms_card_select_request_key", result)
    }

    /**
     * 显示加载对话框，设置取消监听器。
     */
    private fun showLoadingDialog() {
        val dialog = getLoadingDialog()
        // Cancelling the loading dialog ends the whole selection with a cancel result, not just
        // the query.
        dialog.setOnCancelListener { sendCancelResult() }
        dialog.show()
        dialog.showProgressWithTips()
    }

    /**
     * 关闭加载对话框（如果正在显示）。
     */
    private fun dismissLoadingDialog() {
        getLoadingDialog().apply {
            // The isShowing check makes repeated dismissals from the observer and onStop harmless.
            if (isShowing) {
                dismiss()
            }
        }
    }

    /**
     * 创建或获取加载对话框
     */
    @JvmName("obtainLoadingDialog")
    private fun getLoadingDialog() = loadingDialog

    @SuppressLint("NotifyDataSetChanged")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every cell so item views pick up resources for the new configuration.
        adapter?.notifyDataSetChanged()
    }

    /**
     * 当前所选货币金额变化时回调。
     */
    override fun onCurrencySelected(amount: String?) {
        // Only stores the value; the check against the price happens when the bottom button is
        // clicked.
        selectedAmount = amount
    }

    override fun onStop() {
        super.onStop()
        // Prevents the loading dialog from staying over a stopped fragment if the query has not
        // finished.
        dismissLoadingDialog()
    }
}
