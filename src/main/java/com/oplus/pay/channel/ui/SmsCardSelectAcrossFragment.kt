/*
 * Shows a grid of stored-value card amounts, lets the user pick one, and reports either the chosen
 * amount or a cancellation to the parent fragment manager under the request key
 * "sms_card_select_request_key". onViewCreated drives setup in a fixed order: parseArguments fills
 * limitedCards and picks the display currency, then the tip, button, "show more" link and card
 * grid are built from that shared state. The adapter reports picks through onCurrencySelected,
 * which writes cardAmount; the bottom button later reads it to decide whether to submit. A loading
 * dialog covers the account query that fills the bottom tip.
 */
package com.oplus.pay.channel.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import app.dialog2.PayDialogs
import app.widget.DebouncedClickListener
import quickadapter.SpacingItemDecoration
import button.ButtonHelper
import app.currency.CurrencyHelper
import lanrolix.CurrencyAdapter
import ui.util.showProgressWithTips
import json.GsonHolder
import java.math.BigDecimal

class SmsCardSelectAcrossFragment : Fragment(), CurrencyAdapter.CurrencySelectListener {
  /**
   * Last value reported by the adapter; it stays null until the user picks a card, and the bottom
   * button then treats it as "0".
   */
  private var cardAmount: String? = null

  private lateinit var mAdapter: CurrencyAdapter

  /**
   * Amounts at or above the product price, filled by parseArguments and read by initCardList and
   * initShowMore.
   */
  private val limitedCards = mutableListOf<String>()

  private val merchantInfoLazy: Lazy<String> =
    lazy {
      // Read once from the host activity's intent; a missing activity, intent or extra falls back
      // through orEmpty instead of throwing.
      activity
        ?.intent
        ?.extras
        ?.getString("key_merchant_info")
        .orEmpty()
    }
  private val merchantInfo: String
    get() = merchantInfoLazy.value

  private val loadingDialogLazy: Lazy<AlertDialog> =
    lazy(LazyThreadSafetyMode.NONE) {
      PayDialogs.showProgressDialog(requireActivity()).apply {
        setCanceledOnTouchOutside(false)
      }
    }

  private val loadingDialog: AlertDialog
    get() = loadingDialogLazy.value

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View =
    inflater.inflate(
      R.layout.opay_ft_channel_manager_api_fragment_across_sms_card_select,
      container,
      false,
    )

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)
    initToolbar(view)

    // 清空先前选中的卡币
    limitedCards.clear()

    // Missing arguments mean there is nothing to show, so the fragment reports a cancel result
    // straight away.
    arguments?.let { bundle ->
      val (localCurrency, productPrice) = parseArguments(bundle)
      initBottomTip(view, localCurrency)
      initBottomButton(view, productPrice)
      // initShowMore runs before initCardList sets mAdapter, which works only because mAdapter is
      // first read inside the click listener.
      initShowMore(view)
      initCardList(view, localCurrency)
    } ?: kotlin.run {
      setCancelResult()
    }
  }

  override fun onStop() {
    super.onStop()
    // Dismissing here keeps the dialog from staying attached to a window the user has left.
    dismissLoadingDialog()
  }

  /**
   * 解析传入的参数
   */
  private fun parseArguments(bundle: Bundle): Pair<String?, String> {
    // The serialized value is turned into text and parsed as a JSON list of strings; a parse
    // failure is logged and leaves no cards.
    val limitData = bundle.getSerializable("key_limit_data").toString()
    val listType = StringListTypeToken().type
    val simMaxList: List<String>? =
      try {
        GsonHolder.gson.fromJson(
          limitData,
          listType,
        )
      } catch (e: Exception) {
        PayLogUtil.logError(e.message)
        null
      }
    val selectedCurrency = bundle.getString("key_currency_code")
    val productPrice = bundle.getString("product_price") ?: "0"
    val productPriceBd = CurrencyHelper.scaleDecimal(productPrice)
    // Keeps only amounts that can cover the price, compared as BigDecimal so scale does not
    // matter; for a price of "10" and a list ["5", "10", "20"], the result is ["10", "20"].
    val cardValidList =
      simMaxList?.filter {
        val item = CurrencyHelper.scaleDecimal(it.toString())
        item >= productPriceBd
      } ?: emptyList()
    if (cardValidList.isEmpty()) {
    }
    limitedCards.addAll(cardValidList)

    // 根据币种的转换关系, 更换展示币种
    var currentSelectedCurrency =
      ConfigHelper.getBizConfig(merchantInfo)?.exchangeRateList?.find {
        it.srcCurrency == CurrencyType.USD.value
      }?.dstCurrency ?: selectedCurrency
    PayLogUtil.logInfoWithTag(AcrossFragmentTag.tag, "localCurrency:$currentSelectedCurrency")
    return currentSelectedCurrency to productPrice
  }

  /**
   * 初始化toolbar
   */
  private fun initToolbar(contentView: View) {
    val toolbar = contentView.findViewById<COUIToolbar>(R.id.toolbar)
    toolbar.setTitle(R.string.sms_card_select_header_title)
    toolbar.setNavigationIcon(R.drawable.coui_back_arrow)
    toolbar.setNavigationOnClickListener(
      DebouncedClickListener(
        500L,
        {
          setCancelResult()
        },
      ),
    )
    val nestScrollView = contentView.findViewById<NestedScrollView>(R.id.scroll_view)
    val dividerLine = contentView.findViewById<View>(R.id.divider_line)
    // Links the divider line's visibility to the scroll position of the content.
    UiHelper.attachScrollVisibility(nestScrollView, dividerLine)
  }

  /**
   * 初始化卡币选择列表
   */
  private fun initCardList(
    contentView: View,
    localCurrency: String?,
  ) {
    val cardRecyclerView =
      contentView.findViewById<RecyclerView>(R.id.card_select_across_recycler_view)
    cardRecyclerView.layoutManager = GridLayoutManager(activity, 6)
    cardRecyclerView.addItemDecoration(
      SpacingItemDecoration(
        DisplayUtil.dpToPx(AppContext.instance.requiredContext, 8f),
        DisplayUtil.dpToPx(AppContext.instance.requiredContext, 6f),
      ),
    )

    //消除上滑效果
    cardRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER

    // 默认只展示6个
    val currentLimitedCard =
      mutableListOf<String>().apply {
        addAll(limitedCards)
      }

    val limitedCardsToShow =
      if (currentLimitedCard.size > 6) {
        currentLimitedCard.subList(0, 6)
      } else {
        currentLimitedCard
      }

    mAdapter = CurrencyAdapter(localCurrency ?: "", this)
    cardRecyclerView.adapter = mAdapter
    mAdapter.submitList(limitedCardsToShow)
  }

  /**
   * 初始化按钮
   */
  private fun initBottomButton(
    contentView: View,
    productPrice: String,
  ) {
    val btnBottom = contentView.findViewById<COUIButton>(R.id.btn_bottom)
    ButtonHelper(btnBottom, 6)
    btnBottom.setOnClickListener(
      DebouncedClickListener(500L, {
        // Kept in a local so both checks below read the same value.
        val cardAmountSafe = cardAmount
        val currentBd = CurrencyHelper.scaleDecimal(cardAmountSafe ?: "0")
        // With no pick, or a pick that parses to zero, the tap only shows a toast and submits
        // nothing.
        if (currentBd <= BigDecimal.ZERO) {
          PayLogUtil.logErrorWithTag(AcrossFragmentTag.tag, "currentBd <=0 ,return")
          ToastUtil.showToast(getString(R.string.sms_card_select_header_title))
          return@DebouncedClickListener
        }
        val productPriceBd = CurrencyHelper.scaleDecimal(productPrice)
        // An amount below the price, such as 5 against a price of 10, asks for confirmation; only
        // the positive button submits.
        if (currentBd < productPriceBd) {
          // 显示二次提示
          PayDialogs.showSimpleDialog(
            requireActivity(),
            getString(R.string.sms_card_select_insufficient),
            getString(R.string.cancel),
            getString(R.string.continue_pay),
          ) { dialog, which ->
            dialog.dismiss()
            if (which == DialogInterface.BUTTON_POSITIVE) {
              setSubmitResult()
            }
          }.show()
        } else {
          // 提交完成后的数据
          setSubmitResult()
        }
      }),
    )
  }

  /**
   * 初始化查看更多的按钮状态
   */
  private fun initShowMore(contentView: View) {
    // The link is needed only when more than six cards exist, because the grid already shows up to
    // six.
    if (limitedCards.size > 6) {
      val showMoreAmount = contentView.findViewById<TextView>(R.id.show_more_amount)
      showMoreAmount.setOnClickListener {
        // Shows the full list; the link is hidden 200 ms later.
        mAdapter.submitList(limitedCards)
        showMoreAmount.postDelayed({ showMoreAmount.visibility = View.GONE }, 200)
      }
    } else {
      val showMoreAmount = contentView.findViewById<TextView>(R.id.show_more_amount)
      showMoreAmount.visibility = View.GONE
    }
    // The divider above the button is always hidden, whatever the card count.
    contentView.findViewById<View>(R.id.button_divider).visibility = View.GONE
  }

  /**
   * 初始化页面底部Tip
   */
  private fun initBottomTip(
    contentView: View,
    localCurrency: String?,
  ) {
    val bottomTip = contentView.findViewById<TextView>(R.id.tv_card_select_bottom_tip)
    // The dialog stays up until the query reports SUCCESS or ERROR; loading states leave it
    // showing.
    showLoadingDialog()
    AssetsHelper.queryAssetsOverview(requireContext()).observe(viewLifecycleOwner) {
      when (it.status) {
        // On error the tip keeps its layout text.
        Status.ERROR -> {
          dismissLoadingDialog()
        }

        Status.SUCCESS -> {
          dismissLoadingDialog()
          val accountInfo = it.data
          // "***" replaces the name when the account data or its name is missing.
          val userName = accountInfo?.accountName ?: "***"
          val cciExchangeRate: String? =
            ConfigHelper.getBizConfig(merchantInfo)?.exchangeRateList?.find { exchangeRateInfo ->
              exchangeRateInfo.srcCurrency == CurrencyType.CCI.value
            }?.srcToDstRate
          // A missing or blank rate with source CCI switches to the failure text, which contains
          // only the user name.
          if (cciExchangeRate.isNullOrEmpty() || cciExchangeRate.isBlank()) {
            bottomTip.text =
              getString(R.string.sms_card_select_bottom_tip_failure, userName)
          } else {
            bottomTip.text =
              getString(
                R.string.sms_card_select_bottom_tip,
                userName,
                CurrencyHelper.scaleDecimal(cciExchangeRate, roundingMode = 0).toPlainString(),
                localCurrency,
              )
          }
        }

        else -> {
          // 加载中的状态
        }
      }
    }
  }

  /**
   * 返回取消结果
   */
  private fun setCancelResult() {
    parentFragmentManager.setFragmentResult(
      "sms_card_select_request_key",
      Bundle().apply {
        // Action code 514 marks a cancel; no amount is included.
        putInt("sms_card_select_action_result_extra", 514)
      }
    )
  }

  /**
   * 提交选中的卡币金额
   */
  private fun setSubmitResult() {
    parentFragmentManager.setFragmentResult(
      "sms_card_select_request_key",
      Bundle().apply {
        // Action code 513 marks a submit; with no pick, the amount is sent as "0".
        putString("key_card_amount", cardAmount ?: "0")
        putInt("sms_card_select_action_result_extra", 513)
      }
    )
  }

  override fun onCurrencySelected(currencyCode: String?) {
    // The value the adapter reports is stored as the card amount to submit, not as a display
    // currency.
    cardAmount = currencyCode
  }

  /**
   * Subclassing keeps the List<String> generic type for Gson's parsing in parseArguments.
   */
  private class StringListTypeToken : TypeToken<List<String>>()

  private fun showLoadingDialog() {
    val loadingDialogHandler = loadingDialog
    /**
     * Cancelling the loading dialog, for example with the back key, ends the whole flow with a
     * cancel result.
     */
    loadingDialogHandler.setOnCancelListener {
      setCancelResult()
    }
    loadingDialogHandler.show()
    loadingDialogHandler.showProgressWithTips()
  }

  private fun dismissLoadingDialog() {
    val loadingDialogHandler = loadingDialog
    // The isShowing check lets this run both on query completion and in onStop without dismissing
    // twice.
    if (loadingDialogHandler.isShowing) {
      loadingDialogHandler.dismiss()
    }
  }

  companion object {
    /**
     * A null bundle is allowed; onViewCreated then reports a cancel result immediately.
     */
    fun newInstance(arguments: Bundle?): Fragment =
      SmsCardSelectAcrossFragment().apply {
        this.arguments = arguments
      }
  }
}
