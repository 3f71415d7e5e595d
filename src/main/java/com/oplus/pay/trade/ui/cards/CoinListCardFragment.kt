/*
 * Shows a grid of coin items from an activity-scoped CoinListViewModel and mirrors the checked
 * coin into an activity-scoped ShareStatusViewModel. onActivityCreated registers the observers
 * first and then builds the rate label and the adapter. The adapter receives the checked-coin
 * LiveData and callbacks that send ratio changes, clicks and selections back to the view model.
 * Each newly checked coin refreshes the list rows, sets the selected flag, and writes the amount
 * into the pay request and, in hundredths, into the pay amount. The card's background and margins
 * depend on whether the parent fragment is an AcrossTradeCenterFragment.
 */
package com.oplus.pay.trade.ui.cards

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.util.ui.DensityUtils
import com.oplus.pay.trade.adapter.CoinAdapter
import com.oplus.pay.trade.adapter.CoinItem
import com.oplus.pay.trade.adapter.CoinType
import com.oplus.pay.trade.ui.across.AcrossTradeCenterFragment
import com.oplus.pay.trade.utils.RateFormatUtils
import com.oplus.pay.trade.viewmodel.CoinListViewModel
import com.oplus.pay.trade.viewmodel.ShareStatusViewModel
import databinding.CoinListCardBinding
import decoration.SpaceItemDecoration
import java.math.BigDecimal

// 不设置默认值索引
private const val NO_DEFAULT_INDEX = -1

/**
 * 货币列表卡片
 */
class CoinListCardFragment : Fragment(){

    /** 上一个选中的Pos */
    private var currentIndex = NO_DEFAULT_INDEX

    /**
     * Obtained from the activity's provider, so other fragments of the same activity share this
     * instance. It is resolved on first use, which requires the fragment to be attached.
     */
    private val shareStatusViewModel: ShareStatusViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this.requireActivity()).get(ShareStatusViewModel::class.java)
    }

    private val viewModel: CoinListViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this.requireActivity()).get(CoinListViewModel::class.java)
    }

    /**
     * Assigned in onCreateView. Any access before that throws.
     */
    private lateinit var viewDataBinding: CoinListCardBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        viewDataBinding = CoinListCardBinding.inflate(inflater, container, false)
        return viewDataBinding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers are attached before initData, so the default selection made in
        // setupListAdapter is delivered to them once the view lifecycle is started.
        initObserve()
        initData()
    }

    /**
     * 初始化汇率文案、货币列表与卡片样式
     */
    private fun initData() {
        updateExchangeRateText()
        setupListAdapter()
        // 是否为跨境卡片
        val isOverseaTradeCenterFragment = parentFragment is AcrossTradeCenterFragment
        if (isOverseaTradeCenterFragment) {
            viewDataBinding.cardLayout.setBackgroundColor(Color.TRANSPARENT)
            // 跨境收银台显示逻辑
            val params = viewDataBinding.cardLayout.layoutParams as LinearLayout.LayoutParams
            params.marginStart = 0
            params.marginEnd = 0

            viewDataBinding.cardLayout.layoutParams = params
        } else {
            viewDataBinding.cardLayout.setBackgroundResource(R.drawable.opay_lib_ui_card_background_shape)
        }
    }

    /**
     * 初始化观察者
     */
    private fun initObserve() {
        // Runs in a fixed order: redraw the affected rows, set the selected flag, then push the
        // amount.
        viewModel.getCheckedCoin().observe(viewLifecycleOwner) {
            updateCheckedPosition(it)
            updateSelectedFlag(it)
            onAmountChanged(it.getAmount())
        }
        shareStatusViewModel.getCoinListRefresh().observe(viewLifecycleOwner) {
            viewDataBinding.coinList.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 适配器更新
     */
    private fun setupListAdapter() {
        // 不缓存类型 0 的 ViewHolder
        viewDataBinding.coinList.recycledViewPool.setMaxRecycledViews(0, 0)
        viewDataBinding.coinList.layoutManager = GridLayoutManager(
            activity,
            resources.getInteger(R.integer.opay_ft_trade_center_recycleView_spanCount)
        )

        viewDataBinding.coinList.addItemDecoration(
            SpaceItemDecoration(
                DensityUtils.dp2px(viewDataBinding.coinList.context, 8F),
                DensityUtils.dp2px(viewDataBinding.coinList.context, 6F)
            )
        )
        (viewDataBinding.coinList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        val isOverseaTradeCenterFragment = parentFragment is AcrossTradeCenterFragment
        // The cast throws if the view model exposes something other than a MutableLiveData.
        val coinAdapter = CoinAdapter(
            viewModel.getCheckedCoin() as MutableLiveData,
            ::onChange,
            ::onItemClick,
            ::setCurrentCoinCheckedItem,
            isOverseaTradeCenterFragment
        )
        viewDataBinding.coinList.adapter = coinAdapter
        // The list is submitted only once here. Later refreshes only rebind the rows through
        // getCoinListRefresh.
        coinAdapter.submitList(viewModel.getCoinList().value)
        // 设置默认选中列表的第一个
        if (viewModel.getCheckedCoin() == null || viewModel.getCheckedCoin().value == null) {
            // The first item is checked only when nothing is checked yet. An empty or null list
            // leaves the selection unset.
            val item = viewModel.getCoinList().value?.firstOrNull()
            if (item != null) {
                viewModel.setCheckedCoin(item)
            }
        }
    }

    /**
     * 更新当前item选中
     */
    private fun updateSelectedFlag(it: CoinItem) {
        // For example, an amount of 0.0 gives false and 12.5 gives true.
        shareStatusViewModel.getCoinSelected().value = it.getAmount() > 0.0f
    }

    /**
     * 更新选中货币的汇率
     */
    private fun updateExchangeRateText() {
        val payRequest = shareStatusViewModel.getPayRequest().value
        payRequest?.run {
            var exchangeRateText = ""
            // Without a positive ratio and a currency name, nothing is appended to the label.
            if (mExchangeRatio > 0f && !TextUtils.isEmpty(mCurrencyName)) {
                // The plural unit is used only above 1, so a ratio of 10 gets kebis and a ratio of
                // 1 gets kebi.
                val unitText =
                    if (mExchangeRatio > 1f) {
                        AppRuntime.getAppContext().getString(R.string.kebis)
                    } else {
                        AppRuntime.getAppContext().getString(R.string.kebi)
                    }
                exchangeRateText = AppRuntime.getAppContext().getString(
                    R.string.kebi_transe,
                    "${RateFormatUtils.formatRate(
                        mExchangeRatio)} $unitText")
            }
            val str = viewDataBinding.rate.text
            val builder = SpannableStringBuilder(str)
            builder.append(exchangeRateText)

            val foregroundColorSpan =
                ForegroundColorSpan(resources.getColor(R.color.opay_lib_ui_channel_title_text_color))
            // The span starts at the old text length, so only the appended rate text is recolored
            // and the existing label keeps its style.
            builder.setSpan(foregroundColorSpan, str.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            viewDataBinding.rate.text = builder
        }
    }

    /**
     * 更新选中项
     */
    private fun updateCheckedPosition(it: CoinItem) {
        // For type 1, only the row remembered from the previous selection is redrawn and the index
        // is cleared. For other types, every row is redrawn and the checked coin's index is
        // remembered. For example, if the checked id matches index 2 of three items, currentIndex
        // becomes 2, and a later type-1 coin redraws row 2 and resets it to -1.
        if (it.getType() == CoinType(1)) {
            // 仅在列表非空且上次选中的索引有效时刷新该项
            val itemCount = viewModel.getCoinList()?.run {
                value?.size?.run {
                    this
                }
            } ?: 0
            // The bounds check keeps the index valid if the list has shrunk since the index was
            // stored.
            if (itemCount != 0 && currentIndex >= 0 && currentIndex < itemCount) {
                viewDataBinding.coinList.adapter?.notifyItemChanged(currentIndex)
                currentIndex = NO_DEFAULT_INDEX
            }
        } else {
            viewDataBinding.coinList.adapter?.notifyDataSetChanged()
            var checkedIndex = NO_DEFAULT_INDEX
            // If several items share the checked id, the last matching index wins.
            viewModel.getCoinList().value?.forEachIndexed { index, item ->
                if (viewModel.getCheckedCoin().value?.getCoinId() == item.getCoinId()) {
                    checkedIndex = index
                }
            }
            currentIndex = checkedIndex
        }
    }

    /**
     * 汇率变化
     */
    private fun onChange(it: Float) {
        viewModel.changeRatio(it)
    }

    /**
     * 点击单位回调
     */
    private fun onItemClick(it: CoinItem) {
        viewModel.clickCoin(it)
    }

    /**
     * 设置当前选中的货币
     */
    private fun setCurrentCoinCheckedItem(it: CoinItem) {
        viewModel.setCheckedCoin(it)
    }

    /**
     * 展示金额变化
     */
    private fun onAmountChanged(amount: Float) {
        val payRequest = shareStatusViewModel.getPayRequest().value
        payRequest?.run {
            // The pay request is modified in place, and no new LiveData value is posted for it.
            mAmount = amount
        }
        // Going through the float's string avoids binary expansion digits. For example, 12.345f
        // becomes "12.345", then 1234.5, and truncates to "1234". ROUND_DOWN truncates toward
        // zero, so -1.005 gives "-100".
        val money = BigDecimal(amount.toString()).multiply(BigDecimal(100))
            .setScale(0, BigDecimal.ROUND_DOWN)
            .toPlainString()
        shareStatusViewModel.getPayAmount().value = money
    }
}
