/*
 * Shows an add-on purchase slot for the ACROSSSCREEN screen type inside a parent card container,
 * and lets the user toggle it on or off. When the view is created, the fragment registers itself
 * with the parent PayCardProvider. It then takes a CombineOrderInfo either from its arguments or
 * from BuyPlaceViewModel.queryCombineOrder, stores it in the ViewModel and hands it to
 * showBuyPlaceView. That method inflates the stub, hides all four layouts, and then reveals and
 * fills the one chosen by the ViewModel's display type. The ViewModel's loading LiveData acts as
 * the selection flag: click callbacks flip it and request a refreshed order, BuyPlaceObserver
 * copies it into the visible checkbox, and isPlaceSelected reports it to the container.
 */
package com.oplus.pay.trade.ui.buyplace

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.checkbox.COUICheckBox
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.trade.event.CardEvent
import com.oplus.pay.trade.event.CardEventBus
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.viewModelsFactory
import com.oplus.pay.trade.viewmodel.BuyPlaceViewModel
import app.pay.card.PayCardProvider
import app.pay.card.BuyPlaceCard
import app.binding.BuyPlaceAcrossBinding

/**
 * Acts as the BuyPlaceCard the parent container queries. The four nullable view fields are set by
 * each showBuyPlaceView call and read later by BuyPlaceObserver.
 */
class AcrossBuyPlaceFragment : Fragment(), BuyPlaceCard {
    private val viewModel: BuyPlaceViewModel by viewModelsFactory { BuyPlaceViewModel() }

    companion object {
        private const val TAG = "AcrossBuyPlaceFragment"
    }

    private lateinit var viewDataBinding: BuyPlaceAcrossBinding
    private var inflatedView: View? = null
    private var buyPlaceView: View? = null
    private var themeBuyPlaceView: View? = null
    private var vipBuyPlaceView: View? = null
    private var tradeCenterBuyPlaceView: View? = null

    /**
     * Resolved once, on first access. If the parent fragment is not a PayCardProvider, this stays
     * null, so registration, every payRequest lookup and every action-card update silently do
     * nothing.
     */
    private val cardContainer: PayCardProvider? by lazy { parentFragment as? PayCardProvider }

    /**
     * 获取卡片事件总线
     */
    private val eventBus: CardEventBus? by lazy { activity?.let { ViewModelProvider(it).get(CardEventBus::class.java) } }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        viewDataBinding = BuyPlaceAcrossBinding.inflate(inflater, container, false)
        return viewDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration comes first so the container can call getCombineOrderInfo and
        // isPlaceSelected on this card. initObserve runs before initData, so at that point
        // combineOrderInfo holds only what the ViewModel already had before this view was created.
        cardContainer?.registerBuyPlaceCard(this)
        subscribeEvents()
        initObserve()
        initData()
    }

    /**
     * 加载加购位数据
     */
    private fun loadBuyPlaceData() {
        // Without a payRequest there is nothing to query: the method logs and returns, the stub
        // stays uninflated and nothing is shown.
        val payRequest: PayRequest = cardContainer?.payRequest ?: run {
            PayLogUtil.logWarnWithTag(TAG, "loadBuyPlaceData: payRequest is null")
            return
        }

        // 这是一个网络请求，返回结果是liveData的形式
        val liveData: LiveData<Resource<CombineOrderInfo?>> = viewModel.queryCombineOrder(payRequest, ScreenType.ACROSSSCREEN.type)

        // 订阅数据变化
        liveData.observe(viewLifecycleOwner, Observer<Resource<CombineOrderInfo?>> { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "loadBuyPlaceData: 网络请求成功")
                    val data = resource.data
                    // A successful response with null data leaves the slot hidden and the
                    // ViewModel unchanged.
                    if (data != null) {
                        // 将获取到的数据设置到ViewModel中
                        viewModel.setCombineOrderInfo(data)
                        // 显示加购位视图
                        showBuyPlaceView(data)
                    }
                }

                // Failure is only logged. No retry is made and the slot stays hidden.
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(TAG, "loadBuyPlaceData: 网络请求失败")
                }

                else -> {}
            }
        })
    }

    /**
     * 显示加购位视图
     */
    private fun showBuyPlaceView(buyPlaceInfo: CombineOrderInfo?) {
        // 如果加购位没有展开
        if (viewDataBinding.vouVipAcrossStub.parent != null) {
            // A ViewStub keeps a parent only until it is inflated, so a non-null parent means this
            // is the first call. inflate() then replaces the stub and returns the new view. On
            // later calls inflatedView keeps the view from the first inflation, and setting the
            // stub's visibility applies to that inflated view.
            inflatedView = viewDataBinding.vouVipAcrossStub.inflate()
        } else {
            //加购位已展开
            viewDataBinding.vouVipAcrossStub.visibility = View.VISIBLE
        }
        buyPlaceView = inflatedView?.findViewById(R.id.buy_place_layout)
        themeBuyPlaceView = inflatedView?.findViewById(R.id.theme_buy_place_layout)
        vipBuyPlaceView = inflatedView?.findViewById(R.id.vip_buy_place_layout)
        tradeCenterBuyPlaceView = inflatedView?.findViewById(R.id.layout_trade_center_buy_place_four)
        // All four layouts are reset to GONE on every call, so at most one of them is made visible
        // below, even when the display type changes between calls.
        buyPlaceView?.visibility = View.GONE
        themeBuyPlaceView?.visibility = View.GONE
        vipBuyPlaceView?.visibility = View.GONE
        tradeCenterBuyPlaceView?.visibility = View.GONE

        // The outer content stays hidden unless the data passes the null and empty-title checks
        // below.
        viewDataBinding.contentLayout.visibility = View.GONE
        // With no data, both privacy-info text views are hidden as well, and the whole slot stays
        // collapsed.
        if (buyPlaceInfo == null) {
            val vipDesc: TextView? =
                inflatedView?.findViewById(R.id.theme_buy_place_private_info)
            vipDesc?.visibility = View.GONE
            val privateInfo: TextView? = inflatedView?.findViewById(R.id.tv_buy_place_private_info)
            privateInfo?.visibility = View.GONE
            return
        }
        // A null or empty title hides the slot entirely: the content layout stays GONE and
        // confirmBuyPlace is not called.
        if (TextUtils.isEmpty(buyPlaceInfo.title)) {
            return
        }

        // Runs every time valid data is shown, before any layout is filled, and only when the
        // container supplies a payRequest.
        cardContainer?.payRequest?.let { payRequest ->
            viewModel.confirmBuyPlace(payRequest, buyPlaceInfo)
        }


        viewDataBinding.contentLayout.visibility = View.VISIBLE

        // 获取显示类型
        val displayType = viewModel.combineOrderInfo.value?.let {
            // Reads the type from the ViewModel's stored info, not from the parameter; both
            // callers store the same object first. A missing value gives -1, which matches no
            // branch and leaves the content layout visible but empty.
            viewModel.toDisplayType(
                it
            )
        } ?: -1

        when (displayType) {
            // 普通加购位
            1 -> {
                inflatedView?.findViewById<TextView>(R.id.tv_buy_place_private_info)?.visibility =
                    View.VISIBLE
                buyPlaceView?.visibility = View.VISIBLE
                val infoTitle =
                    inflatedView?.findViewById<TextView>(R.id.tv_buy_place_private_info)
                val voucherNum = buyPlaceView?.findViewById<TextView>(R.id.tv_vou_info_num)
                val amount = buyPlaceView?.findViewById<TextView>(R.id.tv_buy_place_amount)
                val title = buyPlaceView?.findViewById<TextView>(R.id.tv_buy_place_name)
                val desc = buyPlaceView?.findViewById<TextView>(R.id.tv_buy_place_des)
                val vouName = buyPlaceView?.findViewById<TextView>(R.id.tv_vou_info_name)
                val checkBox = buyPlaceView?.findViewById<COUICheckBox>(R.id.cb_buy_choice)
                // If the stub was never inflated in this fragment, the views are not filled and no
                // click handler is set.
                inflatedView?.let {
                    val payRequest = cardContainer?.payRequest
                    payRequest?.let {
                        // requireActivity throws IllegalStateException if the fragment is not
                        // attached to an activity.
                        requireActivity().let { it1 ->
                            showBuyPlaceViews(
                                it1,
                                buyPlaceInfo,
                                payRequest,
                                ScreenType.ACROSSSCREEN.type,
                                infoTitle,
                                voucherNum,
                                amount,
                                title,
                                desc,
                                vouName,
                            )
                        }
                    }
                    // The lambda's last expression is returned to selectBuyPlace as the new
                    // selected state. The third argument is the state before the click.
                    buyPlaceView?.let { layout ->
                        checkBox?.let { box ->
                            // 切换加购位的选中状态并刷新订单
                            selectBuyPlace(layout as ViewGroup, box, viewModel.loading.value == true) {
                                // The action card is re-enabled and the voucher-back flag cleared
                                // before the order refresh starts.
                                cardContainer?.payActionCard?.setActionEnabled(true)
                                cardContainer?.setIsSelectVoucherBack(false)
                                // Toggles selection: a false or null flag becomes true, a true
                                // flag becomes false. Example: with loading at null,
                                // setLoading(true) is called, and refreshBuyPlace and the return
                                // value then read loading.value again, so they carry whatever
                                // setLoading has stored by then.
                                viewModel.setLoading(!(viewModel.loading.value == true))
                                // The bus is posted to before the refresh is requested, so other
                                // cards are notified in the same click, ahead of any refresh
                                // result.
                                eventBus?.post(CardEvent.BuyPlaceSelectChanged)
                                cardContainer?.payRequest?.let { request ->
                                    viewModel.refreshBuyPlace(
                                        request,
                                        viewModel.combineOrderInfo.value,
                                        viewModel.loading.value == true
                                    )
                                }
                                viewModel.loading.value == true
                            }
                        }
                    }
                }
            }

            // 主题加购位
            2 -> {
                // Type 2 uses the theme layout, which has its own privacy-info text and an icon;
                // showBuyPlaceViewsWithIcon receives the ImageView for it.
                inflatedView?.findViewById<TextView>(R.id.theme_buy_place_private_info)?.visibility =
                    View.VISIBLE
                themeBuyPlaceView?.visibility = View.VISIBLE
                val infoTitle =
                    inflatedView?.findViewById<TextView>(R.id.theme_buy_place_private_info)
                val amount = themeBuyPlaceView?.findViewById<TextView>(R.id.vip_price)
                val title = themeBuyPlaceView?.findViewById<TextView>(R.id.vip_title)
                val desc = themeBuyPlaceView?.findViewById<TextView>(R.id.vip_desc)
                val iconUrl = themeBuyPlaceView?.findViewById<ImageView>(R.id.logo_img)
                val vipSolid = themeBuyPlaceView?.findViewById<TextView>(R.id.vip_solid)
                val checkBox = themeBuyPlaceView?.findViewById<COUICheckBox>(R.id.vip_choice)
                // The same toggle sequence as type 1, but with the theme layout as the row and
                // vip_choice as the checkbox.
                inflatedView?.let { inflatedView ->
                    cardContainer?.payRequest?.let { payRequest ->
                        requireActivity().let {
                            showBuyPlaceViewsWithIcon(
                                it,
                                buyPlaceInfo,
                                payRequest,
                                ScreenType.ACROSSSCREEN.type,
                                infoTitle,
                                amount,
                                title,
                                desc,
                                vipSolid,
                                iconUrl
                            )
                        }
                    }
                    themeBuyPlaceView?.let { themeBuyPlaceView ->
                        checkBox?.let { box ->
                            selectBuyPlace(themeBuyPlaceView as ViewGroup, box, viewModel.loading.value == true) {
                                cardContainer?.payActionCard?.setActionEnabled(true)
                                cardContainer?.setIsSelectVoucherBack(false)
                                viewModel.setLoading(!(viewModel.loading.value == true))
                                eventBus?.post(CardEvent.BuyPlaceSelectChanged)
                                cardContainer?.payRequest?.let { request ->
                                    viewModel.refreshBuyPlace(
                                        request,
                                        viewModel.combineOrderInfo.value,
                                        viewModel.loading.value == true
                                    )
                                }
                                viewModel.loading.value == true
                            }
                        }
                    }
                }
            }

            // 会员加购位
            3 -> {
                // Type 3 shows no separate privacy-info text; protocol, price, title, tag image
                // and the RecyclerView are handed to showVipBuyPlaceViews.
                vipBuyPlaceView?.visibility = View.VISIBLE
                val conventionTv =
                    vipBuyPlaceView?.findViewById<TextView>(R.id.tv_vip_buy_place_protocol)
                val vipPrice = vipBuyPlaceView?.findViewById<TextView>(R.id.tv_vip_buy_place_amount)
                val vipInfoTv = vipBuyPlaceView?.findViewById<TextView>(R.id.tv_title)
                val tagImage = vipBuyPlaceView?.findViewById<ImageView>(R.id.iv_tag)
                val rv = vipBuyPlaceView?.findViewById<RecyclerView>(R.id.recycler_view_vip_buy_place)
                val checkBox = vipBuyPlaceView?.findViewById<COUICheckBox>(R.id.cb_vip_buy_choice)
                inflatedView?.let {
                    cardContainer?.payRequest?.let { payRequest ->
                        requireActivity().let {
                            showVipBuyPlaceViews(
                                it,
                                buyPlaceInfo,
                                payRequest,
                                ScreenType.ACROSSSCREEN.type,
                                conventionTv,
                                vipPrice,
                                vipInfoTv,
                                tagImage,
                                rv
                            )
                        }
                    }
                    checkBox?.let { box ->
                        selectBuyPlace(null, box, viewModel.loading.value == true) {
                            cardContainer?.payActionCard?.setActionEnabled(true)
                            cardContainer?.setIsSelectVoucherBack(false)
                            viewModel.setLoading(!(viewModel.loading.value == true))
                            eventBus?.post(CardEvent.BuyPlaceSelectChanged)
                            cardContainer?.payRequest?.let { request ->
                                viewModel.refreshBuyPlace(
                                    request,
                                    viewModel.combineOrderInfo.value,
                                    viewModel.loading.value == true
                                )
                            }
                            viewModel.loading.value == true
                        }
                    }
                }
            }

            // 交易中心加购位
            4 -> {
                // Type 4 reuses the VIP view ids inside its own layout and adds a tag text view.
                // The literal 4 passed to showVipBuyPlaceViewsWithGoodsTag matches this branch's
                // display type.
                tradeCenterBuyPlaceView?.visibility = View.VISIBLE
                val recycler =
                    tradeCenterBuyPlaceView?.findViewById<RecyclerView>(R.id.recycler_view_vip_buy_place)
                val checkView =
                    tradeCenterBuyPlaceView?.findViewById<COUICheckBox>(R.id.cb_vip_buy_choice)
                val vipConvention =
                    tradeCenterBuyPlaceView?.findViewById<TextView>(R.id.tv_vip_buy_place_protocol)
                val vipPrice =
                    tradeCenterBuyPlaceView?.findViewById<TextView>(R.id.tv_vip_buy_place_amount)
                val vipInfoTv = tradeCenterBuyPlaceView?.findViewById<TextView>(R.id.tv_title)
                val tagImage = tradeCenterBuyPlaceView?.findViewById<ImageView>(R.id.iv_tag)
                val tagTv = tradeCenterBuyPlaceView?.findViewById<TextView>(R.id.tv_tag)
                // Guarded by the trade-center layout instead of inflatedView, because every view
                // used here is looked up inside that layout.
                tradeCenterBuyPlaceView?.let {
                    val payRequest = cardContainer?.payRequest
                    payRequest?.let {
                        requireActivity().let {
                            showVipBuyPlaceViewsWithGoodsTag(
                                it,
                                4,
                                buyPlaceInfo,
                                payRequest,
                                ScreenType.ACROSSSCREEN.type,
                                vipConvention,
                                vipPrice,
                                vipInfoTv,
                                tagImage,
                                recycler,
                                tagTv,
                                )
                        }
                    }
                    checkView?.let { box ->
                        selectBuyPlace(tradeCenterBuyPlaceView as ViewGroup, box, viewModel.loading.value == true) {
                            cardContainer?.payActionCard?.setActionEnabled(true)
                            cardContainer?.setIsSelectVoucherBack(false)
                            viewModel.setLoading(!(viewModel.loading.value == true))
                            eventBus?.post(CardEvent.BuyPlaceSelectChanged)
                            cardContainer?.payRequest?.let { request ->
                                viewModel.refreshBuyPlace(
                                    request,
                                    viewModel.combineOrderInfo.value,
                                    viewModel.loading.value == true
                                )
                            }
                            viewModel.loading.value == true
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化数据，获取预加载或网络请求的数据
     */
    private fun initData() {
        // 获取传递的参数（预加载数据）
        val buyPlaceInfo = arguments?.getParcelable<CombineOrderInfo?>("pre_param_buyplace")

        // Preloaded data passed through the arguments skips the network request; otherwise
        // loadBuyPlaceData fetches it asynchronously.
        if (buyPlaceInfo != null) {
            // 有预加载数据，直接使用
            PayLogUtil.logInfoWithTag(TAG, "initData: 使用预加载的加购位数据")
            viewModel.setCombineOrderInfo(buyPlaceInfo)
            showBuyPlaceView(buyPlaceInfo)
        } else {
            // 没有预加载数据，发起网络请求
            PayLogUtil.logInfoWithTag(TAG, "initData: 没有预加载数据，发起网络请求获取加购位数据")
            loadBuyPlaceData()
        }
    }

    /**
     * The observer is attached only when the ViewModel already holds order info at view creation.
     * Its display type is fixed at that point; the observer does not pick up later changes to the
     * type.
     */
    private fun initObserve() {
        if (viewModel.combineOrderInfo.value != null) {
            val displayType = viewModel.combineOrderInfo.value?.let {
                viewModel.toDisplayType(
                    it
                )
            } ?: -1
            // Bound to viewLifecycleOwner, so the observer is removed with the view and does not
            // outlive the fragment reference it holds.
            viewModel.loading.observe(
                viewLifecycleOwner, BuyPlaceObserver(displayType, this@AcrossBuyPlaceFragment)
            )
        }
    }

    /**
     * 订阅事件
     */
    private fun subscribeEvents() {
        // Only logs; this card registers no handlers on the event bus and only posts
        // BuyPlaceSelectChanged to it.
        PayLogUtil.logDebugWithTag(TAG, "subscribeEvents: AcrossBuyPlaceFragment 不订阅事件")
    }

    /**
     * A private nested class, so it can read the fragment's private view fields. The layout it
     * uses is chosen by the display type given at construction.
     */
    private class BuyPlaceObserver(
        private val displayType: Int, private val fragment: AcrossBuyPlaceFragment
    ) : Observer<Boolean> {
        /**
         * Copies the selection flag into the checkbox of the matching layout. Types 3 and 4 share
         * the cb_vip_buy_choice id, but each lookup searches only its own layout. A layout that is
         * null or not yet inflated is skipped.
         */
        override fun onChanged(aBoolean: Boolean) {
            when (displayType) {
                1 -> fragment.buyPlaceView?.findViewById<COUICheckBox>(
                    R.id.cb_buy_choice
                )?.isChecked = aBoolean

                2 -> fragment.themeBuyPlaceView?.findViewById<COUICheckBox>(
                    R.id.vip_choice
                )?.isChecked = aBoolean

                3 -> fragment.vipBuyPlaceView?.findViewById<COUICheckBox>(
                    R.id.cb_vip_buy_choice
                )?.isChecked = aBoolean

                4 -> fragment.tradeCenterBuyPlaceView?.findViewById<COUICheckBox>(
                    R.id.cb_vip_buy_choice
                )?.isChecked = aBoolean
            }
        }
    }

    /**
     * Returns what the ViewModel currently stores, whether it came from preloaded arguments or the
     * network, or null before either arrives.
     */
    override fun getCombineOrderInfo(): CombineOrderInfo? {
        return viewModel.combineOrderInfo.value
    }

    override fun isPlaceSelected(): Boolean {
        // The loading flag doubles as the selection state; null counts as not selected.
        return viewModel.loading.value == true
    }

    override fun getPlaceCount(): Int {
        // Returns the ViewModel's current display type, the same value space (1 to 4) that drives
        // the branches above.
        return viewModel.getCurrentDisplayType()
    }
}
