/*
 * Shows the payment channels that are bound or are free-password payments as a selectable list,
 * and keeps their disabled, checked and visible state in step with the order. Channel data lives
 * in the preloaded pay-types resource for the current pay request; filterFreePwdChannels hands out
 * those same channel objects, so every flag written here persists for all later readers.
 * Activity-scoped ShareStatusViewModel and PayTypesViewModel carry the order, the selection and
 * the allPayTypeDisable flag, and the observers set up in initObserve react to their changes. Most
 * paths end in updateChannelList, which builds a new ChannelAdapter, records the shown channels
 * and reports a tracking event.
 */
package com.oplus.pay.trade.ui.cards

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import binding.QuickPayTypesCardBinding
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.ChannelDisableChecker
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.channel.model.response.V2PayTypes
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.trade.adapter.ChannelAdapter
import com.oplus.pay.trade.adapter.LinearLayoutManagerWrapper
import com.oplus.pay.trade.ui.across.AcrossTradeCenterFragment
import com.oplus.pay.trade.ui.half.AdaptableTradeCenterFragment
import com.oplus.pay.trade.usecase.PreLoadViewModel
import com.oplus.pay.trade.utils.PaymentCodeResolver
import com.oplus.pay.trade.viewmodel.PayTypesViewModel
import com.oplus.pay.trade.viewmodel.ShareStatusViewModel
import com.oplus.pay.trade.viewmodel.TransactionLogViewModel
import com.oplus.pay.ui.util.UiHelper
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode
import monitor.LogReporter
import strings.StringUtils
import util.ListJoiner

/**
 * 已开通免密渠道的支付卡
 */
class QuickPayTypesCardFragment : Fragment(), ChannelAdapter.OnItemClickListener,
    ChannelAdapter.OnMoreClickListener {

    /**
     * Scoped to the activity, so sibling fragments read and write the same selection, order and
     * amount state; resolved on first use, which must come after the fragment is attached or
     * requireActivity throws.
     */
    private val shareStatusViewModel: ShareStatusViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity())[ShareStatusViewModel::class.java]
    }

    /**
     * Also activity-scoped; holds allPayTypeDisable, againRequest, addHeader, registerRefresh and
     * closedPaymentCodes, which several observers here both read and write.
     */
    private val payTypesViewModel: PayTypesViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity())[PayTypesViewModel::class.java]
    }

    /**
     * Scoped to this fragment and used only to build log parameters and tracking events.
     */
    private val staticViewModel: TransactionLogViewModel by viewModels()

    /**
     * Taken from the arguments in onCreate; the value "quick_pay_enable" flips which
     * allPayTypeDisable state shows or hides the list. Null when no argument was given.
     */
    private var displayType: String? = null

    /**
     * Assigned in onCreateView; reading it earlier throws, so every observer and helper relies on
     * the view having been created.
     */
    private lateinit var viewDataBinding: QuickPayTypesCardBinding


    companion object {
        /**
         * Stores the display type under "key_display_type", the same key onCreate reads back; a
         * null type is stored as is and read back as null.
         */
        fun newInstance(displayType: String?): QuickPayTypesCardFragment {
            val bundle = Bundle()
            bundle.putString("key_display_type", displayType)
            val fragment = QuickPayTypesCardFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = this.arguments
        displayType = data?.getString("key_display_type")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewDataBinding = QuickPayTypesCardBinding.inflate(inflater, container, false)
        return viewDataBinding.root
    }

    /**
     * Observers come first so that LiveData values already set are delivered once the view
     * lifecycle starts; the list is then laid out, and the disable callback is registered last.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initObserve()
        initRecyclerView()
        registerDisableQuickPayType()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initObserve() {
        // Checks the adapter items whose payment code and type match the current selection. Items
        // that do not match are left as they are, so this only adds checks.
        this.shareStatusViewModel.refreshChannelState.observe(viewLifecycleOwner,
            Observer {
                // Writing the current value back re-dispatches it to the allPayTypeDisable
                // observer, which rebuilds the adapter; a null value is not written at all.
                if (payTypesViewModel.allPayTypeDisable.value == true) {
                    /*支付方式全部被屏蔽  不用切换支付*/
                    payTypesViewModel.allPayTypeDisable.value = true
                } else if (payTypesViewModel.allPayTypeDisable.value == false) {
                    payTypesViewModel.allPayTypeDisable.value = false
                }
                val channelAdapter = (viewDataBinding.recySupportSelectChannels.adapter
                        as? ChannelAdapter)
                channelAdapter?.let { adapter ->
                    adapter.currentList?.forEach { channel ->
                        if (channel.paymentCode
                            == shareStatusViewModel.selectedChannel.value?.paymentCode
                            && shareStatusViewModel.selectedChannel.value?.paymentType
                            == channel.paymentType
                        ) {
                            channel.checked = true
                        }
                    }
                }
                viewDataBinding.recySupportSelectChannels.adapter?.notifyDataSetChanged()
            })

        // Refreshes with the same inputs the other rebuild paths use; the order's freePwdExposeNum
        // comes from the preloaded pay types and is null when that resource is missing.
        this.payTypesViewModel.againRequest.observe(viewLifecycleOwner,
            Observer {
                val freePwdChannelInfos = filterFreePwdChannels()

                // The double bang requires a pay request to be present; without one this observer
                // throws.
                val payRequest =
                    PreLoadViewModel.getPayTypes(shareStatusViewModel.payRequest.value!!)?.value?.data
                val freePwdExposeNum = payRequest?.freePwdExposeNum

                refreshChannels(freePwdChannelInfos, freePwdExposeNum)
            })

        // Acts only on true: it logs the start of the query under status code 0011 and then
        // handles whatever resource is already preloaded for the request, without starting a new
        // load.
        this.payTypesViewModel.callRequestPayTypes.observe(viewLifecycleOwner,
            Observer { isCallRequestPayTypes ->
                if (isCallRequestPayTypes == true) {
                    val payRequest =
                        this.shareStatusViewModel.payRequest.value
                    payRequest?.let {
                        val map = mutableMapOf<String, String>()
                        map.putAll(
                            staticViewModel.buildLogParams(
                                it,
                                BizNode.TRANSACTION_CONFIRMATION.value,
                                BizResult.SUCCESS.value,
                                TransactionConfirmationStatusCodes.CODE_02_001_0011.statusCode
                            )
                        )
                        map[BizKeyType.KEY_EVENT_MESSAGE.value] =
                            "start get quickPayTypes"
                        LogReporter.report(
                            PayLogUtil, "QuickPayTypesCardFragment", map
                        )
                    }

                    val payTypesResource =
                        PreLoadViewModel.getPayTypes(shareStatusViewModel.payRequest.value!!)?.value
                    payTypesResource?.let {
                        // registerRefresh must hold a value here; it is passed as the flag that
                        // makes updateChannelList reselect and recompute the disabled state.
                        handlePayTypesResult(it, payTypesViewModel.registerRefresh.value!!)
                    }
                }
            })
        // Skipped entirely when isEnough is true and the parent is an
        // AdaptableTradeCenterFragment; in every other case the adapter is rebuilt from scratch
        // and visibility is set from displayType.
        this.payTypesViewModel.allPayTypeDisable.observe(viewLifecycleOwner,
            Observer { isAllPayTypeDisable ->

                if (shareStatusViewModel.isEnough.value != true
                    || parentFragment !is AdaptableTradeCenterFragment
                ) {
                    val freePwdChannelInfos = filterFreePwdChannels()
                    val payRequest =
                        PreLoadViewModel.getPayTypes(shareStatusViewModel.payRequest.value!!)?.value?.data
                    val freePwdExposeNum = payRequest?.freePwdExposeNum

                    val showChannels =
                        payTypesViewModel.buildShowChannels(
                            shareStatusViewModel.isCombineOrder.value!!,
                            shareStatusViewModel.combineOrderInfo.value,
                            getScreenType(),
                            shareStatusViewModel.selectedChannel,
                            freePwdChannelInfos,
                            freePwdExposeNum,
                            payTypesViewModel.againRequest,
                            payTypesViewModel.addHeader.value != false,
                            shareStatusViewModel.channelConfigs.value ?: mutableMapOf(),
                            shareStatusViewModel.isEnough.value ?: false
                        )

                    // The adapter receives whether the parent is across-screen, whether the order
                    // is a sign order, the product name (empty when missing), this fragment as
                    // both click listeners, and true.
                    viewDataBinding.recySupportSelectChannels.adapter =
                        ChannelAdapter(
                            parentFragment is AcrossTradeCenterFragment,
                            shareStatusViewModel.payRequest.value?.mAutoRenew == OrderType.SIGN.ori,
                            shareStatusViewModel.payRequest.value?.mProductName ?: "",
                            this,
                            this,
                            true
                        )
                    (viewDataBinding.recySupportSelectChannels.adapter as
                            ChannelAdapter).updateChannels(showChannels)

                    // The two branches are mirror images. With displayType "quick_pay_enable" the
                    // list shows only while some channel is enabled; with any other type it shows
                    // only while all are disabled. A null flag takes the not-all-disabled branch.
                    if (isAllPayTypeDisable == true) {
                        /*屏蔽不显示*/
                        if (displayType == "quick_pay_enable") {
                            viewDataBinding.recySupportSelectChannels.visibility = View.GONE
                            viewDataBinding.linePayChannelTip.visibility = View.GONE
                        } else {
                            viewDataBinding.recySupportSelectChannels.visibility = View.VISIBLE
                            updateTipVisibility()
                        }
                    } else {
                        if (displayType == "quick_pay_enable") {
                            viewDataBinding.recySupportSelectChannels.visibility = View.VISIBLE
                            updateTipVisibility()
                        } else {
                            viewDataBinding.recySupportSelectChannels.visibility = View.GONE
                            viewDataBinding.linePayChannelTip.visibility = View.GONE
                        }
                    }
                }

            })
        // The recharge observer is attached only when a pay request already exists and is a
        // recharge at this moment; a request set later never gets it.
        val payRequest = shareStatusViewModel.payRequest.value
        if (payRequest != null) {
            if (payRequest.isRecharge) {
                this.shareStatusViewModel.rechargeAmount.observe(viewLifecycleOwner,
                    Observer { checkNeedSwitch ->
                        if (checkNeedSwitch != null) {
                            // Computed before any reselection, from config checks on showType 0
                            // channels only, and published below even when no channel was
                            // selected.
                            val allPayTypeDisable = areAllChannelsDisabled()
                            if (!allPayTypeDisable) {
                                val freePwdChannelInfos = filterFreePwdChannels()
                                // Reselection happens only when the selection is missing or
                                // disabled. It picks the first enabled free-password channel, or
                                // index 0 when none is enabled.
                                if ((freePwdChannelInfos?.size ?: 0) != 0) {
                                    if (shareStatusViewModel.selectedChannel.value != null) {
                                        val disable = shareStatusViewModel.selectedChannel.value?.disable
                                        if (disable == true) {
                                            shareStatusViewModel.selectChannel(filterFreePwdChannels()?.firstOrNull { !it.disable } ?: filterFreePwdChannels()?.get(0))
                                        }
                                    } else {
                                        shareStatusViewModel.selectChannel(filterFreePwdChannels()?.firstOrNull { !it.disable } ?: filterFreePwdChannels()?.get(0))
                                    }
                                }
                            }
                            payTypesViewModel.allPayTypeDisable.value = allPayTypeDisable
                            viewDataBinding.recySupportSelectChannels.adapter?.notifyDataSetChanged()
                        }
                    })
            }
        }

        // The flag arrives as isFromMember. Across-screen orders that are not auto-renew get every
        // channel disabled to match it, and the rest is done only when needShowChannel allows;
        // otherwise the list is hidden.
        this.shareStatusViewModel.isEnough.observe(viewLifecycleOwner,
            Observer { isFromMember ->
                if (isFromMember != null) {
                    val needShowChannel =
                        payTypesViewModel.needShowChannel(
                            isFromMember, shareStatusViewModel.payRequest.value!!, getScreenType()
                        )
                    if (parentFragment is AcrossTradeCenterFragment) {
                        if (shareStatusViewModel.payRequest.value?.isAutoRenew != true) {
                            setAllChannelsDisabled(isFromMember)
                        }
                    }
                    if (needShowChannel) {
                        val payRequest = shareStatusViewModel.payRequest.value
                        if (payRequest?.isAutoRenew == true) {
                            // For auto-renew orders, channels that don't support signing are
                            // disabled first; a null or empty result leaves the list untouched.
                            val channels = setChannelDisabledByConfig(isFromMember)
                            if (!channels.isNullOrEmpty()) {
                                updateChannelList(channels, false)
                            }
                        }
                        var allPayTypeDisable = areAllChannelsDisabled()
                        if (shareStatusViewModel.isCombineOrder.value == true) {
                            val freePwdChannelInfos = filterFreePwdChannels()
                            // For combined orders everything counts as disabled once no
                            // free-password channel is left enabled, whatever the config check
                            // said.
                            if (freePwdChannelInfos?.firstOrNull { channel ->
                                    !channel.disable
                                }
                                == null) {
                                allPayTypeDisable = true
                            }
                            if (allPayTypeDisable) {
                                // Only channels with a payment name are touched; each is disabled
                                // and, because the flag is true here, unchecked.
                                filterFreePwdChannels()?.forEach {
                                    if (!StringUtils.isEmpty(it.paymentName)) {
                                        it.disable = allPayTypeDisable
                                        if (allPayTypeDisable) {
                                            it.checked = !allPayTypeDisable
                                        }
                                    }
                                }
                            }
                        } else {
                            // Across-screen with the flag set forces the all-disabled state, even
                            // when some channel passes the config check.
                            if (parentFragment is AcrossTradeCenterFragment
                                && isFromMember
                            ) {
                                allPayTypeDisable = true
                            }
                            filterFreePwdChannels()?.forEach { channelInfo ->
                                if (!StringUtils.isEmpty(channelInfo.paymentName)) {
                                    // Only showType 0 channels are rewritten. For example, with
                                    // the flag false and a config-disabled channel, disable is
                                    // true; with the flag false and no config rule, disable is
                                    // cleared back to false.
                                    if (channelInfo.showType == 0) {
                                        val isChannelDisable = ChannelDisableChecker.isDisabled(
                                            shareStatusViewModel.channelConfigs.value
                                                ?: mutableMapOf(), channelInfo
                                        )
                                        channelInfo.disable = isFromMember || isChannelDisable
                                        if (allPayTypeDisable) {
                                            channelInfo.checked = !allPayTypeDisable
                                        }
                                    }
                                }
                            }
                        }
                        // Published before logging so that the allPayTypeDisable observer updates
                        // visibility; the report under status code 0015 is sent only when
                        // everything is disabled and a request exists.
                        payTypesViewModel.allPayTypeDisable.value = allPayTypeDisable
                        if (allPayTypeDisable) {
                            val payRequest = shareStatusViewModel.payRequest.value
                            if (payRequest != null) {
                                val map = mutableMapOf<String, String>()
                                map.putAll(
                                    staticViewModel.buildLogParams(
                                        payRequest,
                                        BizNode.TRANSACTION_CONFIRMATION.value,
                                        BizResult.SUCCESS.value,
                                        TransactionConfirmationStatusCodes.CODE_02_001_0015.statusCode
                                    )
                                )
                                map[BizKeyType.KEY_EVENT_MESSAGE.value] =
                                    "checkNeedSwitch: true  no use quick pay"
                                LogReporter.report(
                                    PayLogUtil, "QuickPayTypesCardFragment", map
                                )
                            }
                        }
                    } else {
                        viewDataBinding.recySupportSelectChannels.visibility = View.GONE
                    }
                }
            })

        // Each adapter item is checked only when its code matches the new selection and the
        // selection is a free-password payment, so choosing a channel of any other type unchecks
        // every item.
        this.shareStatusViewModel.selectedChannel.observe(viewLifecycleOwner,
            Observer { channelInfo ->
                (viewDataBinding.recySupportSelectChannels.adapter as?
                        ChannelAdapter)?.let { adapter ->
                    adapter.currentList?.forEach { contrastChannel ->
                        contrastChannel.checked = (contrastChannel.paymentCode
                                == channelInfo.paymentCode) && (channelInfo.paymentType
                                == PaymentType.FREEPWD_PAY.type)
                    }
                }
                // Config rules can only add a disable here; a channel already disabled stays
                // disabled.
                filterFreePwdChannels()?.forEach { channel: V2Channel ->
                    if (channel.showType == 0) {
                        val isChannelDisable = ChannelDisableChecker
                            .isDisabled(
                                shareStatusViewModel.channelConfigs
                                    .value ?: mutableMapOf(), channel
                            )
                        channel.disable = channel.disable || isChannelDisable
                    }
                }
                viewDataBinding.recySupportSelectChannels.adapter?.notifyDataSetChanged()
                val calculateResult = shareStatusViewModel.calculateResult.value
                // The discount step runs only when the calculate result has promotion entries;
                // without any, the promotion amount is left as it was.
                if (!calculateResult?.promotionAmt.isNullOrEmpty()) {
                    val calculateResultV2 = shareStatusViewModel.calculateResult.value
                    var hasUsePromotionAmountPaymentInfo = false
                    calculateResultV2?.promotionAmt?.forEach {
                        val paymentCode = it.paymentCode
                        if (paymentCode != null) {
                            // Rewrites the entry's paymentCode in place on the shared calculate
                            // result, so the resolved code is what later readers see.
                            it.paymentCode = PaymentCodeResolver
                                .resolve(
                                    paymentCode, channelInfo
                                )
                        }
                        if (channelInfo.paymentCode == it.paymentCode
                            && channelInfo.paymentType == it.paymentType
                        ) {
                            // A matching entry with a zero or missing discount counts as unused.
                            // The trade amount is applied below instead.
                            if (it.promotionDiscountAmount != null && it.promotionDiscountAmount != 0) {
                                shareStatusViewModel.updatePromotionAmount(it.promotionDiscountAmount!!, it)
                                hasUsePromotionAmountPaymentInfo = true
                            }
                        }
                    }
                    // When no entry applied a discount, the trade amount is applied with zero; for
                    // example, entries X with 0 and Y with 500, selecting X falls through to here,
                    // while selecting Y applies 500.
                    if (shareStatusViewModel.calculateResult.value != null) {
                        val tradeAmtInfo = shareStatusViewModel.calculateResult.value?.tradeAmt
                        if (tradeAmtInfo != null && !hasUsePromotionAmountPaymentInfo) {
                            shareStatusViewModel.updatePromotionAmount(
                                0, tradeAmtInfo
                            )
                        }
                    }
                }
            })

        // Rebuilds the visible list whenever the combine-order flag changes; an empty result keeps
        // the current adapter rather than clearing it.
        this.shareStatusViewModel.isCombineOrder.observe(viewLifecycleOwner,
            Observer { signType ->
                val freePwdChannelInfos = filterFreePwdChannels()
                val payRequest =
                    PreLoadViewModel.getPayTypes(shareStatusViewModel.payRequest.value!!)?.value?.data
                val freePwdExposeNum = payRequest?.freePwdExposeNum
                val channels = payTypesViewModel.buildShowChannels(
                    shareStatusViewModel.isCombineOrder.value!!,
                    shareStatusViewModel.combineOrderInfo.value,
                    getScreenType(),
                    shareStatusViewModel.selectedChannel,
                    freePwdChannelInfos,
                    freePwdExposeNum,
                    payTypesViewModel.againRequest,
                    payTypesViewModel.addHeader.value != false,
                    shareStatusViewModel.channelConfigs.value ?: mutableMapOf(),
                    shareStatusViewModel.isEnough.value ?: false
                )
                if (channels.isNotEmpty()) {
                    updateChannelList(channels, false)
                }
            })
    }

    /**
     * Sets up the list once per view; the LinearLayout.LayoutParams cast requires the list's
     * parent to be a LinearLayout.
     */
    private fun initRecyclerView() {
        val isAcross = parentFragment is AcrossTradeCenterFragment
        if (isAcross) {
            val layoutParams = viewDataBinding
                .recySupportSelectChannels.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = 0
            viewDataBinding.recySupportSelectChannels.layoutParams = layoutParams
        }

        // View type 0 keeps no recycled holders, so every holder of that type is created fresh
        // rather than reused with stale state.
        viewDataBinding.recySupportSelectChannels.recycledViewPool.setMaxRecycledViews(0, 0)
        viewDataBinding.recySupportSelectChannels.layoutManager =
            LinearLayoutManagerWrapper(activity, RecyclerView.VERTICAL, false)
        viewDataBinding.recySupportSelectChannels.let { UiHelper.configRecyclerView(it) }

        val payRequest = shareStatusViewModel.payRequest.value
        if (payRequest != null) {
            // The list is made visible for sign orders, or when the request is neither isExpend
            // nor isRMBDirect; nothing here hides it, so other cases keep the layout's own
            // visibility.
            val isCanPay = !payRequest.isExpend && !payRequest.isRMBDirect

            if (OrderType.SIGN.ori == payRequest.mAutoRenew
                || isCanPay
            ) {
                viewDataBinding.recySupportSelectChannels.visibility = View.VISIBLE
            }
        }
    }

    override fun onItemClick(view: View, channel: V2Channel) {
        // Selection goes through the shared ViewModel; the selectedChannel observer then updates
        // the checks and promotion amounts.
        shareStatusViewModel.selectChannel(channel)
    }

    override fun onMoreClick() {
        // Setting this dispatches to the againRequest observer while the view is started, which
        // refreshes with the same inputs as the direct call below; the flag is also passed into
        // buildShowChannels.
        this.payTypesViewModel.againRequest.value = true
        val freePwdChannelInfos = filterFreePwdChannels()
        val payRequest =
            PreLoadViewModel.getPayTypes(shareStatusViewModel.payRequest.value!!)?.value?.data
        val freePwdExposeNum = payRequest?.freePwdExposeNum
        refreshChannels(freePwdChannelInfos, freePwdExposeNum)

        val curPayRequest = shareStatusViewModel.payRequest.value
        curPayRequest?.let {
            // Reported only when a pay request is present, with the same channel list and expose
            // number used for the refresh.
            payTypesViewModel.reportMoreChannels(
                it, freePwdChannelInfos, freePwdExposeNum
            )
        }

    }

    /**
     * Empty-safe: without a pay request nothing happens, and when no entry has showType 0 the
     * adapter, if any, is cleared and nothing is recorded or tracked.
     */
    private fun updateChannelList(
        freePwdChannelInfos: List<V2Channel>,
        isRegisterRefresh: Boolean
    ) {
        val payRequest = shareStatusViewModel.payRequest.value ?: return

        val firstOrNull = freePwdChannelInfos.firstOrNull { channel ->
            channel.showType == 0
        }
        if (firstOrNull == null) {
            if (viewDataBinding.recySupportSelectChannels.adapter != null) {
                (viewDataBinding.recySupportSelectChannels.adapter as ChannelAdapter?)?.let { adapter ->
                    adapter.updateChannels(ArrayList<V2Channel>())
                }
            }
            return
        } else {
            // Only the register-refresh path reselects; it picks the first enabled free-password
            // channel, and when none is enabled the current selection stays.
            if (isRegisterRefresh) {
                payTypesViewModel.allPayTypeDisable.value = areAllChannelsDisabled()
                filterFreePwdChannels()?.firstOrNull { channel ->
                    !channel.disable
                }
                    ?.let {
                        shareStatusViewModel.selectChannel(it)
                    }
                // Combined orders whose transType is not "PAY", or an isEnough order, force the
                // all-disabled state. Each assignment of this flag is dispatched to its observer,
                // which rebuilds the adapter before the one created below.
                if (shareStatusViewModel.isCombineOrder.value == true
                    && shareStatusViewModel.combineOrderInfo.value?.transType
                    != "PAY"
                ) {
                    payTypesViewModel.allPayTypeDisable.value = true
                }
                if (shareStatusViewModel.isEnough.value == true) {
                    payTypesViewModel.allPayTypeDisable.value = true
                }
                if (payTypesViewModel.allPayTypeDisable.value == true) {
                    filterFreePwdChannels()?.forEach {
                        if (!StringUtils.isEmpty(paymentName = it.paymentName)) {
                            it.disable = true
                            it.checked = false
                        }
                    }
                }
            }
            // A new adapter is created on every call rather than updating the old one, so any
            // state held inside the previous adapter is dropped.
            viewDataBinding.recySupportSelectChannels.adapter =
                ChannelAdapter(
                    parentFragment is AcrossTradeCenterFragment,
                    OrderType.SIGN.ori == payRequest.mAutoRenew,
                    payRequest.mProductName, this, this, true
                )
            (viewDataBinding.recySupportSelectChannels.adapter as ChannelAdapter?)?.let { adapter ->
                adapter.updateChannels(freePwdChannelInfos)
            }
            this.payTypesViewModel.recordShowChannels(
                ListJoiner
                    .join(freePwdChannelInfos), shareStatusViewModel.payRequest.value?.processToken ?: ""
            )

            shareStatusViewModel.payRequest.value?.let {
                val paymentCodes = mutableListOf<String>()
                // A channel with no payment code contributes an empty string, so the joined list
                // keeps one slot for each channel shown.
                freePwdChannelInfos.forEach { channel ->
                    paymentCodes.add(channel.paymentCode ?: "")
                }
                staticViewModel.trackEvent(
                    it,
                    BizNode.TRANSACTION_CONFIRMATION.value,
                    TransactionConfirmationStatusCodes.CODE_02_001_0012.statusCode,
                    BizResult.SUCCESS.value,
                    ListJoiner.join(paymentCodes)
                )
            }
        }
    }

    /**
     * Order matters: build the list, apply across-screen disabling, possibly swap in the
     * sign-channel list, apply the all-disabled rule, then disable closed codes last so that
     * nothing re-enables them.
     */
    private fun refreshChannels(
        freePwdChannelInfos: List<V2Channel>?,
        freePwdExposeNum: Int?
    ) {
        var showChannels: List<V2Channel> = payTypesViewModel.buildShowChannels(
            shareStatusViewModel.isCombineOrder.value!!,
            shareStatusViewModel.combineOrderInfo.value,
            getScreenType(),
            shareStatusViewModel.selectedChannel,
            freePwdChannelInfos,
            freePwdExposeNum,
            payTypesViewModel.againRequest,
            payTypesViewModel.addHeader.value != false,
            shareStatusViewModel.channelConfigs.value ?: mutableMapOf(),
            shareStatusViewModel.isEnough.value ?: false
        )
        // Only for across-screen, non-auto-renew, non-combined orders: every shown channel takes
        // the isEnough flag, then config rules can disable showType 0 channels further.
        if (parentFragment is AcrossTradeCenterFragment) {
            val isAutoRenew = shareStatusViewModel.payRequest.value?.isAutoRenew ?: false
            if (!isAutoRenew) {
                if (!shareStatusViewModel.isCombineOrder.value!!) {
                    val disable = shareStatusViewModel.isEnough.value ?: false
                    showChannels.forEach {
                        it.disable = disable
                    }
                    filterFreePwdChannels()?.forEach {
                        if (it.showType == 0) {
                            val isChannelDisable = ChannelDisableChecker
                                .isDisabled(
                                    shareStatusViewModel.channelConfigs
                                        .value ?: mutableMapOf(), it
                                )
                            it.disable = it.disable || isChannelDisable
                        }
                    }
                }
            }
        }
        val from09000 = shareStatusViewModel.isEnough.value ?: false
        // Replaces the list only for sign orders, or sign-and-pay orders with the flag set; a null
        // result keeps the list built above.
        val setChannels = setChannelDisabledByConfig(from09000)
        if (setChannels != null) {
            showChannels = setChannels
        }

        val setDisable = areAllChannelsDisabled()
        // The all-disabled rule writes to the input channels with a payment name, which are the
        // shared objects, not to the shown list.
        if (setDisable) {
            freePwdChannelInfos?.forEach {
                if (!StringUtils.isEmpty(it.paymentName)) {
                    it.disable = setDisable
                }
            }
        }
        // disable the channels that were closed
        val freeChannelInfos = payTypesViewModel.closedPaymentCodes.value
        // Codes added through disableQuickPayType stay disabled and unchecked on every refresh
        // while the list holds them.
        if (freeChannelInfos != null) {
            freeChannelInfos.forEach { paymentCode ->
                showChannels.forEach { channel ->
                    if (channel.paymentCode == paymentCode) {
                        channel.disable = true
                        channel.checked = false
                    }
                }
            }
        }

        updateChannelList(showChannels, false)
    }

    /**
     * Looks only at showType 0 channels and asks the config checker, ignoring each channel's own
     * disable field. For example, with A config-disabled and B not, it returns false at B; an
     * empty or missing list also returns false.
     */
    private fun areAllChannelsDisabled(): Boolean {
        val freePwdChannel = filterFreePwdChannels()?.filter {
            it.showType == 0
        } ?: emptyList()
        if (freePwdChannel.isNotEmpty()) {
            freePwdChannel.forEach { channel ->
                val isDisable = ChannelDisableChecker
                    .isDisabled(
                        shareStatusViewModel.channelConfigs.value
                            ?: mutableMapOf(), channel
                    )
                if (!isDisable) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * disable closed quick pay channel.
     *
     * @param closeChannel closed channel
     */
    private fun disableQuickPayType(closeChannel: String) {
        // The closed code is added only when the shared list already exists, so refreshChannels
        // can reapply it later.
        val closeChannelList = payTypesViewModel.closedPaymentCodes.value
        closeChannelList?.add(closeChannel)

        // Starts true and becomes false as soon as any channel is left enabled; for example,
        // closing A among enabled A and B leaves B, so false. When no channel list exists the flag
        // is not published at all.
        var allPayTypeDisable = true
        val freePayChannels = filterFreePwdChannels()
        if (freePayChannels != null) {
            freePayChannels.forEach { channel ->
                if (channel.paymentCode == closeChannel) {
                    channel.disable = true
                    channel.checked = false
                }
            }

            freePayChannels.firstOrNull { channel ->
                !channel.disable
            }
                ?.let {
                    allPayTypeDisable = false
                }

            payTypesViewModel.allPayTypeDisable.value = allPayTypeDisable
            // Status code 0014 is reported only when the last enabled channel was closed and a pay
            // request is present.
            if (allPayTypeDisable) {
                val payRequest = shareStatusViewModel.payRequest.value
                payRequest?.let {
                    val map = mutableMapOf<String, String>()
                    map.putAll(
                        staticViewModel.buildLogParams(
                            it,
                            BizNode.TRANSACTION_CONFIRMATION.value,
                            BizResult.SUCCESS.value,
                            TransactionConfirmationStatusCodes.CODE_02_001_0014.statusCode
                        )
                    )
                    map[BizKeyType.KEY_EVENT_MESSAGE.value] = "no use quick pay chanel"
                    LogReporter.report(
                        PayLogUtil, "QuickPayTypesCardFragment", map
                    )
                }
            }
        }
    }

    private fun handlePayTypesResult(
        payTypesResource: Resource<V2PayTypes>,
        on: Boolean
    ) {
        // A null model or a null payTypeList is reported as a warning with code 0, while an empty
        // but present list still goes to handlePayTypesSuccess, which then does nothing. An error
        // is reported with its code and message, and any other status is ignored.
        when (payTypesResource.status) {
            Status.SUCCESS -> {
                val payTypesModel = payTypesResource.data

                if (payTypesModel == null || payTypesModel.payTypeList == null) {
                    shareStatusViewModel.payRequest.value?.let {
                        staticViewModel.trackEventResult(
                            it,
                            BizNode.TRANSACTION_CONFIRMATION.value,
                            TransactionConfirmationStatusCodes.CODE_02_001_0013.statusCode,
                            BizResult.WARN.value,
                            "0",
                            "0 - payTypeList is empty"
                        )
                    }
                } else {
                    // deal with payTypes success
                    handlePayTypesSuccess(payTypesResource, on)
                }
            }
            Status.ERROR -> {
                shareStatusViewModel.payRequest.value?.let {
                    staticViewModel.trackEventResult(
                        it,
                        BizNode.TRANSACTION_CONFIRMATION.value,
                        TransactionConfirmationStatusCodes.CODE_02_001_0013.statusCode,
                        BizResult.WARN.value,
                        "0",
                        "${payTypesResource.code}- ${payTypesResource.message}"
                    )
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * The registration holds the context and the callback only through soft references, so once
     * the garbage collector clears them, closing a channel no longer reaches disableQuickPayType.
     */
    private fun registerDisableQuickPayType() {
        payTypesViewModel.registerDisableQuickPayType(
            SoftReference(requireContext()),
            shareStatusViewModel.payRequest.value?.processToken ?: "",
            SoftReference { channel: String ->
                disableQuickPayType(channel)
            })
    }

    /**
     * set all renderable channels disable.
     *
     * @param disable disable or enable
     */
    private fun setAllChannelsDisabled(disable: Boolean) {
        // Combined orders are left unchanged. For others every channel takes the flag, then
        // showType 0 channels blocked by config are forced to disabled; for example, the flag
        // false with a config block gives true.
        if (!shareStatusViewModel.isCombineOrder.value!!) {
            filterFreePwdChannels()?.forEach { channelInfo ->
                channelInfo.disable = disable
                if (channelInfo.showType == 0) {
                    val isChannelDisable = ChannelDisableChecker
                        .isDisabled(
                            shareStatusViewModel.channelConfigs.value ?: mutableMapOf(), channelInfo
                        )
                    if (isChannelDisable) {
                        channelInfo.disable = true
                    }
                }
            }

            viewDataBinding.recySupportSelectChannels.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * disable the channels that don't support signing, for sign orders
     * and for sign-and-pay orders when [isDismissMemberChannel] is set.
     *
     * @param isDismissMemberChannel whether sign-and-pay orders are handled too
     * @return channels to show, or null when nothing was applied
     */
    private fun setChannelDisabledByConfig(isDismissMemberChannel: Boolean): List<V2Channel>? {
        val isMergePay =
            shareStatusViewModel.payRequest.value?.mAutoRenew == OrderType.SIGNANDPAY.ori
        val onlySign = shareStatusViewModel.payRequest.value?.mAutoRenew == OrderType.SIGN.ori
        // For example, a sign order always continues; a sign-and-pay order continues only when the
        // flag is true; any other order returns null at once.
        if (!(isDismissMemberChannel && isMergePay) && !onlySign) {
            PayLogUtil.log(
                "setChannelDisabledByConfig return"
            )
            return null
        }
        // Combined orders, and a missing pay request, also return null, leaving the caller's list
        // in place.
        if (!shareStatusViewModel.isCombineOrder.value!!) {
            val payRequest = shareStatusViewModel.payRequest.value
            if (payRequest != null) {
                filterFreePwdChannels()?.forEach {
                    val supportSign = it.featureInfo?.supportSign
                    if (supportSign != null) {
                        PayLogUtil.log("supportSign:$supportSign")
                        // Only channels that report supportSign are changed: "Y" enables the
                        // channel, any other value disables and unchecks it, and channels without
                        // the field keep their current state.
                        it.disable = supportSign != "Y"
                        if (supportSign != "Y") {
                            it.checked = false
                        }
                    }
                }
                val freePwdChannelInfos = filterFreePwdChannels()
                val payRequest2 =
                    PreLoadViewModel.getPayTypes(shareStatusViewModel.payRequest.value!!)?.value?.data
                val freeExposeNum = payRequest2?.freePwdExposeNum
                // buildSignChannels also gets a callback that routes any selection it makes
                // through the shared selectChannel.
                return payTypesViewModel.buildSignChannels(
                    getScreenType(),
                    freePwdChannelInfos,
                    shareStatusViewModel.selectedChannel,
                    freeExposeNum, { channel: V2Channel ->
                        shareStatusViewModel.selectChannel(channel)
                    },
                    payTypesViewModel.againRequest
                )
            }
        }
        return null
    }

    private fun updateTipVisibility() {
        val freePwdChannelInfos = filterFreePwdChannels()
        // A missing channel list leaves the tip as it is; an empty list hides it.
        if (freePwdChannelInfos != null) {
            val isVisible = freePwdChannelInfos.isNotEmpty()
            if (isVisible) {
                viewDataBinding.linePayChannelTip.visibility = View.VISIBLE
            } else {
                viewDataBinding.linePayChannelTip.visibility = View.GONE
            }
        }
    }

    private fun handlePayTypesSuccess(
        payTypesResource: Resource<V2PayTypes>,
        on: Boolean
    ) {
        shareStatusViewModel.payRequest.value?.let {
            // True only when the list is present and non-empty; otherwise the whole method does
            // nothing, including any change to addHeader.
            val isSuccess = payTypesResource.data?.payTypeList.isNullOrEmpty() != true
            if (isSuccess) {
                val freePwdChannelInfos = filterFreePwdChannels()
                freePwdChannelInfos?.forEach {
                    if (!StringUtils.isEmpty(it.paymentName)) {
                        if (it.showType == 0) {
                            val isChannelDisable = ChannelDisableChecker
                                .isDisabled(
                                    shareStatusViewModel.channelConfigs
                                        .value ?: mutableMapOf(), it
                                )
                            it.disable = it.disable || isChannelDisable
                        }
                    }
                }

                // The header flag follows whether any free-password channel exists and is read
                // back as addHeader value != false by every buildShowChannels call.
                payTypesViewModel.addHeader.value =
                    !(freePwdChannelInfos.isNullOrEmpty())

                if (displayType == "quick_pay_enable") {
                    updateTipVisibility()
                }
                val freeExposeNum =
                    PreLoadViewModel.getPayTypes(shareStatusViewModel.payRequest.value!!)
                        ?.value?.data?.freePwdExposeNum
                val showChannels = payTypesViewModel.buildShowChannels(
                    shareStatusViewModel.isCombineOrder.value!!,
                    shareStatusViewModel.combineOrderInfo.value,
                    getScreenType(),
                    shareStatusViewModel.selectedChannel,
                    freePwdChannelInfos,
                    freeExposeNum,
                    payTypesViewModel.againRequest,
                    payTypesViewModel.addHeader.value != false,
                    shareStatusViewModel.channelConfigs.value ?: mutableMapOf(),
                    shareStatusViewModel.isEnough.value ?: false
                )
                // Passes the register-refresh flag through, so reselection and the forced
                // all-disabled rules run only when the caller asked for them.
                updateChannelList(showChannels, on)
                trackSigningChannels(showChannels)

                // Applied after the list is built, so across-screen orders that are not auto-renew
                // get every channel set to match isEnough, then config blocks on top.
                if (parentFragment is AcrossTradeCenterFragment) {
                    val isNormalAutoRenew = shareStatusViewModel.payRequest.value?.isAutoRenew ?: false
                    if (!isNormalAutoRenew)
                        setAllChannelsDisabled(shareStatusViewModel.isEnough.value ?: false)
                }
            }
        }
    }

    private fun trackSigningChannels(showChannels: List<V2Channel>) {
        // Each shown channel that the shared ViewModel reports as a signing channel is tracked
        // with its payment code and the signing track id, which may be null.
        showChannels.forEach { channel: V2Channel ->
            if (shareStatusViewModel.isSigningChannel(channel)) {
                payTypesViewModel.trackSigningChannel(
                    shareStatusViewModel.payRequest.value,
                    channel.paymentCode,
                    channel.signingFreePwd?.trackId
                )
            }
        }
    }

    private fun getScreenType(): String {
        // Any parent other than AcrossTradeCenterFragment, including no parent at all, counts as
        // full screen.
        return if (parentFragment is AcrossTradeCenterFragment) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }
    }

    /**
     * Recomputed from the preloaded pay types on each call, so it always reflects the latest
     * resource. Filtering builds a new list but keeps the same channel objects, which is why
     * disable and checked changes made through it persist. Requires a pay request to be set.
     */
    private fun filterFreePwdChannels(): List<V2Channel>? {
        val channelInfos =
            PreLoadViewModel.getPayTypes(shareStatusViewModel.payRequest.value!!)?.value?.data?.payTypeList
        // keep channels that are bound or are free-password payments
        return channelInfos?.filter {
            !it.freePwdInfo?.bindId.isNullOrEmpty() || it.paymentType == PaymentType.FREEPWD_PAY.type
        }
    }
}
