/*
 * Shows a full-screen list of vouchers for one payment and returns the chosen voucher to the
 * caller as an activity result. onCreate copies the caller's intent extras into fields and a
 * VoucherViewModel and builds the adapter. initData then assembles the rows: a leading placeholder
 * entry, the passed-in vouchers and, when enabled, the virtual vouchers placed by a price check.
 * showVoucherList submits those rows. The current selection lives in
 * viewModel.selectedVoucherLive, which the adapter shares; usable-item clicks, the no-use menu
 * item, back and navigation all end in returnResultAndFinish, while receiving a voucher flows
 * through postReceivedVoucherQuery into the receivedVoucherResult observer set up in initView.
 */
package com.oplus.pay.trade.ui.half

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.marketing.model.response.VoucherAttachInfo
import com.oplus.pay.subscription.model.request.RecivedVoucherParam
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.adapter.VoucherAdapter
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.VoucherHelper
import com.oplus.pay.trade.viewmodel.VoucherViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.WebPageShowActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.widget.DebouncedClickListener
import app.widget.DebouncedMenuItemListener
import app.widget.LoadingDialogHelper
import viewutil.LoadingViewUtils
import json.GsonHolder
import app.analytics.TradeTrackEvents
import app.binding.TradeCenterVouListLayoutBinding
import java.math.BigDecimal
import java.util.ArrayList
import kotlin.LazyThreadSafetyMode

/**
 * 优惠券列表页
 */
class VouListActivity : BaseActivity() {

    /** 当前商品绑定的传入卡券列表 */
    private val list: List<Voucher>? by lazy(LazyThreadSafetyMode.NONE) {
        // Read once on first access. A missing extra, or one of another type, gives null; the
        // three showVouchers builders then show nothing, and the non-virtual branch of initData
        // treats it as an empty list.
        intent.getSerializableExtra(EXTRA_VOU_CURRENT_LIST) as? List<Voucher>
    }

    /** 是否提示选中卡券个数超限 */
    private val isMaxVoucherToast by lazy(LazyThreadSafetyMode.NONE) {
        // Defaults to false when the caller did not set the extra.
        intent.getBooleanExtra(EXTRA_IS_MAX_VOUCHER_SELECTED_TOAST, false)
    }

    /** 卡券标签文本最大长度 */
    private val voucherTagSubjectMaxLength by lazy(LazyThreadSafetyMode.NONE) {
        // May be null; it is handed unchanged to VoucherAdapter.
        intent.getStringExtra(EXTRA_VOUCHER_TAGSUBJECT_MAXLENGTH)
    }

    /** 虚拟交易卡券列表 */
    private var virtualVoucherList: MutableList<Voucher>? = null

    /**
     * Voucher supplied by the caller. When set, showVoucherList moves it to row 1 and keeps the
     * list visible even with only the placeholder row, and the receive-error report is built from
     * it.
     */
    private var voucherBeforeReceived: Voucher? = null

    /**
     * When non-null, initView shows the "more" row, and showVoucherList makes sure one entry with
     * showType 1 is in the list.
     */
    private var attachInfo: VoucherAttachInfo? = null

    private val viewDataBinding: TradeCenterVouListLayoutBinding by lazy {
        TradeCenterVouListLayoutBinding.inflate(layoutInflater)
    }

    /**
     * Scoped to this activity, so the selection and the receive result live in this one view model
     * for the screen.
     */
    private val viewModel: VoucherViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(VoucherViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.logDebugWithTag(TAG, "VouListActivity onCreate is doing")
        // Opening slide, paired with the closing slide that finish() plays.
        overridePendingTransition(
            R.anim.opay_lib_ui_open_slide_enter, R.anim.opay_lib_ui_open_slide_exit
        )
        setContentView(viewDataBinding.root)
        setupToolbar()
        // Order matters: readIntentExtras fills voucherEnabled, virtualVoucherList and the pay
        // request that setupVoucherAdapter and initData read. The adapter must be set before
        // initData, because showVoucherList casts the RecyclerView adapter to VoucherAdapter.
        readIntentExtras()
        setupVoucherAdapter()
        initData()
        initView()
    }

    /**
     * Only the menu carrying the no-use item is offered.
     */
    private fun getMenuResId(): Int {
        // 不使用卡券菜单
        return R.menu.opay_ft_trade_center_action_menu_no_use_vou
    }

    /**
     * Clearing the selection first makes the result carry a null EXTRA_VOU_CURRENT; the tracking
     * upload runs after finish() has been requested. True is returned for every item, so all menu
     * clicks are consumed, but only noUse acts.
     */
    private fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.noUse) {
            viewModel.selectedVoucherLive.value = null
            returnResultAndFinish()
            // 上报
            viewModel.getPayRequest()?.let {
                AutoTrace.get().upload(
                    TradeTrackEvents.buildKbcouponNotUsedParams(
                        it.processToken ?: it.mToken
                    )
                )
            }
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back returns the current selection with RESULT_OK instead of cancelling; every other key
        // goes to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResultAndFinish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun finish() {
        // Each finish, including the one from returnResultAndFinish, plays the closing slide.
        super.finish()
        overridePendingTransition(
            R.anim.opay_lib_ui_close_slide_enter, R.anim.opay_lib_ui_close_slide_exit
        )
    }

    private fun setupToolbar() {
        val toolbar = viewDataBinding.layoutTitle.findViewById<COUIToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            title = getString(R.string.choose_vou)
            setDisplayHomeAsUpEnabled(true)
        }
        setMenuResId(getMenuResId())
        // Menu and navigation clicks pass through 500 ms debounce listeners, so a quick double tap
        // cannot finish twice.
        toolbar.setOnMenuItemClickListener(DebouncedMenuItemListener(500L) { item ->
            onMenuItemClick(
                item
            )
        })
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) { returnResultAndFinish() })
        // Under full-screen gesture navigation the system bars become transparent over
        // rl_vou_list; otherwise the shared status bar style is applied.
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.setupSystemBars(this, Color.TRANSPARENT, findViewById<View>(R.id.rl_vou_list))
        } else {
            StatusBarUtil.applyStatusBarStyle(this)
        }
    }

    private fun readIntentExtras() {
        // Only read while the field is still unset.
        if (voucherBeforeReceived == null) voucherBeforeReceived =
            intent.getSerializableExtra(EXTRA_VOUCHER_BEFORE_RECIVED) as? Voucher
        // 获取当前选择的卡券
        viewModel.selectedVoucherLive.value = intent.getSerializableExtra(EXTRA_VOU_CURRENT) as Voucher?
        // 获取 当前是否有选择交易是否绑定卡券的属性
        viewModel.voucherEnabled.value =
            intent.getBooleanExtra(EXTRA_VOU_IS_ATTACH_GOODS, false)
        // voucherEnabled was set one line earlier, so it is non-null here. When it is false
        // virtualVoucherList stays null; its other readers use safe calls or run only in the
        // enabled branch of initData.
        if (viewModel.voucherEnabled.value!!) {
            // 获取虚拟交易卡券列表
            virtualVoucherList =
                intent.getSerializableExtra(EXTRA_VOU_LIST_VIRTUAL_VOU) as MutableList<Voucher>
        }
        // 获取当前商品的总价
        viewModel.voucherCount.value =
            intent.getIntExtra(EXTRA_VOU_PRODUCT_AMOUNT, 0)
        attachInfo = intent.getParcelableExtra(EXTRA_VOUCHER_ATTACH_INFO)
        // Every tracking upload and the receive parameters read this parsed request; without the
        // extra they are skipped or filled with "".
        intent.getStringExtra(KEY_PAY_REQUEST)
            ?.let { viewModel.setPayRequest(PayRequest.parseJson(it)) }
        // 超过最大可选卡券提示
        if (isMaxVoucherToast && viewModel.selectedVoucherLive.value != null) {
            showMaxVoucherToast()
        }
    }

    private fun getVirtualVouchers(): List<Voucher> {
        // Called only from the enabled branch of initData, after readIntentExtras has read the
        // virtual list.
        return virtualVoucherList as List<Voucher>
    }

    /**
     * The result holds the selection (possibly null), the id of the first virtual voucher or ""
     * when there is no list, and the received voucher only once a receive call has granted one.
     */
    private fun returnResultAndFinish() {
        val intent = Intent()
        intent.putExtra(EXTRA_VOU_CURRENT, viewModel.selectedVoucherLive.value)
        intent.putExtra(
            EXTRA_VOU_VIRTUAL_ID,
            virtualVoucherList?.get(0)?.id ?: ""
        )
        viewModel.recommendedVoucher.value?.let {
            intent.putExtra(EXTRA_VOUCHER_RECIVED, it)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setupVoucherAdapter() {
        // Rows with this id are virtual vouchers. onItemClick tells them apart by the index that
        // initData numbers from 1.
        val virtualId = virtualVoucherList?.get(0)?.id
        viewDataBinding.voucherList.adapter = VoucherAdapter(
            virtualId, viewModel.selectedVoucherLive,
            object : VoucherAdapter.VoucherActionListener {
                override fun onReceive(voucher: Voucher) {
                    // The loading dialog stays up until the receivedVoucherResult observer in
                    // initView dismisses it on SUCCESS or ERROR. Ids missing from the voucher or
                    // the request are sent as "".
                    LoadingDialogHelper.showLoading(
                        this@VouListActivity,
                        false,
                        R.string.trade_center_vou_receiving
                    )
                    viewModel.postReceivedVoucherQuery(
                        RecivedVoucherParam(
                            voucher?.vipConfigId ?: "",
                            voucher?.gameConfigId ?: "",
                            viewModel.getPayRequest()?.mPartnerId ?: "",
                            viewModel.getPayRequest()?.processToken ?: ""
                        )
                    )
                }

                override fun onItemClick(voucher: Voucher) {
                    // An unusable voucher never changes the selection; at most its unusableDesc is
                    // toasted and reported before returning.
                    if (voucher?.usable != "1") {
                        if (!voucher?.unusableDesc.isNullOrEmpty()) { // 不可用提示语为空，则不提示
                            ToastUtil.showToast(voucher?.unusableDesc)
                            // 上报
                            viewModel.getPayRequest()?.let {
                                AutoTrace.get().upload(
                                    TradeTrackEvents.buildKbcouponCannotToastParams(
                                        it.processToken ?: it.mToken,
                                        voucher?.id ?: "",
                                        voucher?.type ?: "",
                                        voucher?.unusableDesc ?: ""
                                    )
                                )
                            }
                        }
                        return
                    }

                    // 点击的卡券是否是未选中的卡券
                    val newVoucher = if (viewModel.selectedVoucherLive.value?.id != voucher?.id) {
                        voucher
                    } else { // id 相同时，推荐卡券还需比较序号
                        // 点击推荐卡券
                        if (voucher?.id == virtualId) {
                            val voucherEqual =
                                viewModel.selectedVoucherLive.value?.index == voucher.index
                            if (voucherEqual) {
                                null
                            } else {
                                voucher
                            }
                        } else {
                            null
                        }
                    }
                    viewModel.selectedVoucherLive.value = newVoucher
                    // A new selection closes the screen with the result. A cleared selection stays
                    // on screen and redraws every row, since the adapter reads the shared
                    // LiveData.
                    if (viewModel.selectedVoucherLive.value != null) {
                        returnResultAndFinish()
                    } else {
                        viewDataBinding.voucherList.adapter?.notifyDataSetChanged()
                    }
                    // 上报
                    viewModel.getPayRequest()?.let {
                        // The last argument is "3" when this click left nothing selected and "2"
                        // when it selected a voucher.
                        AutoTrace.get().upload(
                            TradeTrackEvents.buildItemVoucherClickParams(
                                GsonHolder.toJson(it),
                                it.mCountryCode,
                                it.mSource,
                                it.mPartnerOrder,
                                it.processToken ?: it.mToken,
                                it.mPartnerId,
                                voucher?.gameConfigId ?: "",
                                voucher?.id ?: "",
                                "", voucher?.type ?: "",
                                if (viewModel.selectedVoucherLive.value == null) "3" else "2",
                            )
                        )
                    }
                }
            },
            ScreenType.FULLSCREEN.type,
            voucherTagSubjectMaxLength
        )
        // 设置卡券间距
        viewDataBinding.voucherList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                // Every row gets 16dp on both sides. The first row has 8dp below and nothing
                // above; later rows have 8dp above and below, so neighbours end up 16dp apart.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DisplayUtil.dpToPx(viewDataBinding.voucherList.context, 16f)
                    outRect.right = DisplayUtil.dpToPx(viewDataBinding.voucherList.context, 16f)
                    outRect.bottom = DisplayUtil.dpToPx(viewDataBinding.voucherList.context, 8f)
                } else {
                    outRect.left = DisplayUtil.dpToPx(viewDataBinding.voucherList.context, 16f)
                    outRect.right = DisplayUtil.dpToPx(viewDataBinding.voucherList.context, 16f)
                    outRect.top = DisplayUtil.dpToPx(viewDataBinding.voucherList.context, 8f)
                    outRect.bottom = DisplayUtil.dpToPx(viewDataBinding.voucherList.context, 8f)
                }
            }
        })
    }

    private fun showVouchersAppendVirtual() {
        // Rows: placeholder, passed vouchers, then virtual vouchers. Used when the first virtual
        // voucher is unusable.
        list?.let {
            val list: MutableList<Voucher> = ArrayList()
            list.add(
                Voucher(
                    "",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "1",
                    "0",
                    3,
                    "",
                    ""
                )
            )
            list.addAll(it)
            list.addAll(getVirtualVouchers())
            showVoucherList(list)
        }
    }

    private fun showVouchersPrependVirtual() {
        // Rows: placeholder, virtual vouchers, then passed vouchers. Used when
        // VoucherHelper.canUseVoucher accepts the virtual voucher.
        list?.let {
            val list: MutableList<Voucher> = ArrayList()
            list.add(
                Voucher(
                    "",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "1",
                    "0",
                    3,
                    "",
                    ""
                )
            )
            list.addAll(getVirtualVouchers())
            list.addAll(it)
            showVoucherList(list)
        }
    }

    private fun showVouchersInsertVirtual() {
        // Rows: placeholder, first passed voucher, virtual vouchers, then the rest. For example,
        // passed [A, B, C] with virtual [V1, V2] gives [P, A, V1, V2, B, C].
        list?.let {
            val list: MutableList<Voucher> = ArrayList()
            list.add(
                Voucher(
                    "",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "1",
                    "0",
                    3,
                    "",
                    ""
                )
            )
            list.add(it[0])
            list.addAll(getVirtualVouchers())
            list.addAll(it.subList(1, it.size))
            showVoucherList(list)
        }
    }

    private fun showVoucherList(voList: List<Voucher>) {
        // Size 1 means only the placeholder row, so the empty layout replaces the list unless a
        // voucherBeforeReceived still has to be shown.
        if (voList.size == 1 && voucherBeforeReceived == null) {
            // 无可用为第一个
            viewDataBinding.emptyLayout.visibility = View.VISIBLE
            viewDataBinding.voucherList.visibility = View.GONE
        } else {
            // Every caller builds an ArrayList, so the list can be changed in place below.
            val voucherList: MutableList<Voucher> = voList as MutableList<Voucher>

            // 存在附加信息时，补充一张 showType 为 1 的卡券
            if (attachInfo != null) {
                // Only the first entry with showType 1 is searched for; a placeholder of that type
                // is appended at the end only when none exists.
                var voucherCart: Voucher? = null
                for (voucher in voucherList) {
                    if (voucher.showType == 1) {
                        voucherCart = voucher
                        break
                    }
                }
                if (voucherCart == null) {
                    voucherCart = Voucher(
                        "",
                        "0",
                        "0",
                        "0",
                        "0",
                        "0",
                        "1",
                        "0",
                        1,
                        "",
                        ""
                    )
                    voucherList.add(voucherCart)
                }
            }

            if (voucherList.isEmpty()) {
            }
            // The first entry with the same non-empty id is removed, then the caller's voucher is
            // inserted at index 1, right after the placeholder. For example, [P, A, X, B] with X's
            // id becomes [P, X', A, B]. The receive observer later overwrites this same slot.
            val c = voucherBeforeReceived
            if (c != null) {
                for (voucher in voucherList) {
                    if (!TextUtils.isEmpty(voucher.id)) {
                        if (voucher.id == c.id) {
                            voucherList.remove(voucher)
                            break
                        }
                    }
                }
                voucherList.add(1, c)
            }
            val adapter = viewDataBinding.voucherList.adapter as VoucherAdapter
            // The adapter diffs the submitted list against what it currently shows.
            adapter.submitList(voucherList)
            // 上报
            viewModel.getPayRequest()?.let {
                AutoTrace.get().upload(
                    TradeTrackEvents.buildItemVoucherShowParams(
                        GsonHolder.toJson(attachInfo ?: ""),
                        it.mCountryCode,
                        it.mSource,
                        it.mPartnerOrder,
                        it.processToken ?: it.mToken,
                        it.mPartnerId,
                        viewModel.selectedVoucherLive.value?.gameConfigId ?: "",
                        viewModel.selectedVoucherLive.value?.id ?: "",
                    )
                )
            }
        }
    }

    private fun showMaxVoucherToast() {
        // The text comes from the application context, not this activity.
        ToastUtil.showToast(
            AppContext.getAppContext().getString(R.string.trade_center_select_max_vou)
        )
    }

    private fun initData() {
        // voucherEnabled is always set by readIntentExtras before this runs.
        if (viewModel.voucherEnabled.value!!) {
            val voucherDiscount =
                viewModel.getPayRequest()?.mAmount.toString()
            // The amount string is scaled to an integer by 100; for example, "12.34" gives 1234
            // before the price check.
            var mPriceValue =
                BigDecimal(voucherDiscount).multiply(BigDecimal(100)).toInt()

            // 第一张可用卡券
            val usableVoucher = list?.firstOrNull { it.usable == "1" }

            // Virtual vouchers are numbered 1..n, the index onItemClick uses to tell rows with the
            // shared id apart.
            virtualVoucherList?.forEachIndexed { index, voucher ->
                voucher.index = index + 1
            }

            val virtualVoucher = virtualVoucherList?.get(0)

            // The first virtual voucher picks the layout. Unusable ("0") puts virtual vouchers
            // last; a passing canUseVoucher check puts them first; otherwise they go after the
            // first passed voucher.
            if (virtualVoucher!!.usable == "0") {
                showVouchersAppendVirtual()
            } else if (VoucherHelper.canUseVoucher(
                    mPriceValue,
                    virtualVoucher,
                    usableVoucher
                )
            ) {
                showVouchersPrependVirtual()
            } else {
                showVouchersInsertVirtual()
            }
        } else {
            // Without attached goods the rows are the placeholder plus the passed vouchers. An
            // empty or missing list leaves size 1, which shows the empty layout.
            val list: MutableList<Voucher> = ArrayList()
            list.add(
                Voucher(
                    "",
                    "0",
                    "0",
                    "0",
                    "0",
                    "0",
                    "1",
                    "0",
                    3,
                    "",
                    ""
                )
            )
            list.addAll(this.list ?: emptyList())
            showVoucherList(list)
        }
    }

    private fun initView() {
        // 监听屏幕滚动
        val dividerLine = viewDataBinding.layoutTitle.findViewById<View>(R.id.divider_line)
        viewDataBinding.voucherList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolling the content up hides the title divider. Any other movement, including
                // dy of 0, shows it.
                if (dy > 0) {
                    // 向上滑动
                    LoadingViewUtils.hideView(dividerLine)
                } else {
                    // 向下滑动
                    LoadingViewUtils.showView(dividerLine)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }
        })
        // The show event for the more row is reported once, here, and only when attachInfo exists.
        if (attachInfo != null) {
            viewDataBinding.llVouMore.visibility = View.VISIBLE
            // 上报
            viewModel.getPayRequest()?.let {
                AutoTrace.get().upload(
                    TradeTrackEvents.buildShowMoreVouParams(
                        GsonHolder.toJson(attachInfo ?: ""),
                        it.mCountryCode,
                        it.mSource,
                        it.mPartnerOrder,
                        it.processToken ?: it.mToken,
                        it.mPartnerId,
                    )
                )
            }
        } else {
            viewDataBinding.llVouMore.visibility = View.GONE
        }
        // URLs starting with "http" (which includes "https") open in WebPageShowActivity, titled
        // with the description. Anything else, null included, goes to an ACTION_VIEW intent, and a
        // failed start is only logged.
        viewDataBinding.llVouMore.setOnClickListener(DebouncedClickListener(500L) {
            val redirectUrl = attachInfo?.redirectUrl
            // 拿到webUrl / deeplink,使用Intent
            if (redirectUrl != null && redirectUrl.startsWith("http")) {
                val intent = Intent(
                    this@VouListActivity,
                    WebPageShowActivity::class.java
                )
                intent.putExtra("web_page_url", redirectUrl)
                intent.putExtra("web_page_title", attachInfo?.description ?: "")
                startActivity(intent)
            } else {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(redirectUrl)
                    )
                    startActivity(intent)
                } catch (e: Exception) {
                    PayLogUtil.logError("voucherAttachInfo not support startActivity deeplink?")
                }
            }
            // 上报
            viewModel.getPayRequest()?.let {
                AutoTrace.get().upload(
                    TradeTrackEvents.buildMoreVouClickParams(
                        GsonHolder.toJson(it),
                        it.mCountryCode,
                        it.mSource,
                        it.mPartnerOrder,
                        it.processToken ?: it.mToken,
                        it.mPartnerId,
                    )
                )
            }
        })
        // With no attachInfo both texts are set to null, which clears them.
        viewDataBinding.tvVouMoreName.text = attachInfo?.name
        viewDataBinding.tvVouMoreDesc.text = attachInfo?.description
        // Handles the outcome of onReceive's request. On SUCCESS, the first granted voucher is
        // stored as recommendedVoucher with isRecived false and showType 0, and
        // returnResultAndFinish later returns it. It then replaces row 1, the slot showVoucherList
        // reserved for voucherBeforeReceived, in a fresh copy of the shown list. If nothing was
        // granted, any earlier recommendedVoucher is reused.
        viewModel.receivedVoucherResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    LoadingDialogHelper.dismissLoading()
                    it.data?.grantVoucherList?.let { list ->
                        if (list.isNotEmpty()) {
                            viewModel.recommendedVoucher.value = list[0].apply {
                                this.isRecived = false
                                this.showType = 0
                            }
                        }
                    }
                    val adapter = viewDataBinding.voucherList.adapter as VoucherAdapter
                    val list: MutableList<Voucher> = ArrayList()
                    list.addAll((viewDataBinding.voucherList.adapter as VoucherAdapter).currentList)
                    viewModel.recommendedVoucher.value?.let { it ->
                        list[1] = it
                    }
                    adapter.submitList(list)
                    // The full rebind follows the diffed submit, so every row is redrawn after a
                    // receive.
                    adapter.notifyDataSetChanged()
                    viewModel.recommendedVoucher.value?.let {
                        // 上报
                        viewModel.getPayRequest()?.let { request ->
                            AutoTrace.get().upload(
                                TradeTrackEvents.buildItemVoucherClickParams(
                                    GsonHolder.toJson(request),
                                    request.mCountryCode,
                                    request.mSource,
                                    request.mPartnerOrder,
                                    request.processToken ?: request.mToken,
                                    request.mPartnerId,
                                    it.gameConfigId ?: "",
                                    it.id ?: "",
                                    "1",
                                    it.type,
                                    "1"
                                )
                            )
                        }
                    }
                    ToastUtil.showToastRes(R.string.trade_center_vou_receive_sucess)
                }
                // On ERROR the server message is toasted, and the click is reported for
                // voucherBeforeReceived with "0" where success sends "1".
                Status.ERROR -> {
                    LoadingDialogHelper.dismissLoading()
                    ToastUtil.showToast(it.message)
                    // 上报
                    voucherBeforeReceived?.let { voucher ->
                        viewModel.getPayRequest()?.let { request ->
                            AutoTrace.get().upload(
                                TradeTrackEvents.buildItemVoucherClickParams(
                                    GsonHolder.toJson(request),
                                    request.mCountryCode,
                                    request.mSource,
                                    request.mPartnerOrder,
                                    request.processToken ?: request.mToken,
                                    request.mPartnerId,
                                    voucher.gameConfigId ?: "",
                                    voucher.id ?: "",
                                    "0",
                                    voucher.type,
                                    "1"
                                )
                            )
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * EXTRA_VOU_CURRENT is both read from the launching intent and written into the result, so
     * caller and screen share that key.
     */
    companion object {
        private const val TAG = "VouListActivity"

        private const val EXTRA_VOU_LIST_VIRTUAL_VOU = "list_virtual_voucher"

        private const val EXTRA_VOU_IS_ATTACH_GOODS = "key_is_attach_goods"

        private const val EXTRA_VOU_CURRENT = "vou_current"

        private const val EXTRA_VOU_CURRENT_LIST = "vou_current_list"

        private const val EXTRA_VOU_VIRTUAL_ID = "virtual_voucher_id"

        private const val EXTRA_VOU_PRODUCT_AMOUNT = "product_amount"

        private const val EXTRA_VOUCHER_RECIVED = "key_voucher_recived"

        private const val EXTRA_VOUCHER_BEFORE_RECIVED = "key_voucher_before_recived"

        private const val EXTRA_VOUCHER_ATTACH_INFO = "extra_vou_jump_id"

        private const val KEY_PAY_REQUEST = "key_pay_request"
        // 选中卡券个数超限时是否提示
        private const val EXTRA_IS_MAX_VOUCHER_SELECTED_TOAST = "is_max_voucher_selected_toast"
        // 卡券标签文本最大长度
        private const val EXTRA_VOUCHER_TAGSUBJECT_MAXLENGTH = "key_voucher_tagsubject_maxlength"

    }

}
