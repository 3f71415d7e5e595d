/*
 * Shows the cross-app trade center's voucher picker as a two-column grid and returns the choice to
 * the host activity as a result. Arguments supply the cashier's voucher list, optional virtual
 * vouchers, a voucher received earlier and the pay request. initData picks one of several
 * orderings, and setVoucherList completes that list and submits it to VoucherAdapter.
 * selectedVoucher is shared with the adapter. Tapping a voucher, the no-use menu, back or the
 * toolbar arrow all end in setResult with the chosen voucher, the first virtual voucher id and any
 * voucher received on this page.
 */
package com.oplus.pay.trade.ui.across

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.navOptions
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ToastUtil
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
import com.oplus.pay.ui.util.UiHelper
import com.oplus.pay.safe.ui.ViewAnimator
import com.platform.usercenter.trace.rumtime.AutoTrace

import java.math.BigDecimal

import app.widget.DebouncedClickListener
import app.widget.DebouncedMenuItemListener
import app.widget.LoadingDialogHelper

import app.analytics.TradeTrackEvents

import app.binding.TradeCenterAcrossVouListBinding

import json.GsonHolder
import reader.ConfigReader

/**
 * @desc 跨应用交易中心选券页
 */
public class AcrossTradeCenterVouListFragment : Fragment() {
  /**
   * Describes the optional "more vouchers" entry. When non-null it shows llVouMore, and
   * setVoucherList then appends a constant voucher if no entry has showType 1.
   */
  private val voucherAttachInfo: VoucherAttachInfo? by lazy(LazyThreadSafetyMode.NONE) {
      arguments?.getParcelable<VoucherAttachInfo>("extra_vou_jump_id")
  }

  private val viewModel: VoucherViewModel by lazy(LazyThreadSafetyMode.NONE) {
    ViewModelProvider(this).get(VoucherViewModel::class.java)
  }

  /**
   * Cashier voucher list from the caller; in every list built below it follows the placeholder at
   * position 0. When null, showVouchersWithSelected shows nothing new and the other builders skip
   * it.
   */
  private val lists: List<Voucher>? by lazy(LazyThreadSafetyMode.NONE) {
    arguments?.getSerializable("vou_current_list") as? MutableList<Voucher>
  }

  /**
   * Voucher received before this page opened. setVoucherList moves it to position 1, and its
   * presence keeps a placeholder-only list from counting as empty.
   */
  private val preVoucher: Voucher? by lazy(LazyThreadSafetyMode.NONE) {
    (arguments?.getSerializable("key_voucher_before_recived") as? Voucher)
  }

  private val voucherTagSubjectMaxLength: String? by lazy(LazyThreadSafetyMode.NONE) {
    // The tag subject max length is left out of the arguments when the cashier has none.
    arguments?.getSerializable("key_voucher_tagsubject_maxlength") as String?
  }

  /**
   * Current choice, shared with VoucherAdapter; null means no voucher, and its value at exit
   * becomes the "vou_current" result extra.
   */
  private val selectedVoucher = MutableLiveData<Voucher>()

  /**
   * When true, the virtual voucher list is read and merged into the grid; otherwise the grid holds
   * only the placeholder followed by lists.
   */
  private val attachCheckBox: Boolean by lazy(LazyThreadSafetyMode.NONE) {
    arguments?.getBoolean("key_is_attach_goods", false)!!
  }

  private val payReq: PayRequest? by lazy(LazyThreadSafetyMode.NONE) {
    arguments?.getString("key_pay_request")?.let {
      PayRequest.parseJson(it)
    }
  }

  private lateinit var viewDataBinding: TradeCenterAcrossVouListBinding

  /**
   * Virtual vouchers, assigned only in initArguments when attachCheckBox is true; the first
   * entry's id is passed to the adapter and returned as "virtual_voucher_id".
   */
  private var vouchers: MutableList<Voucher>? = null

  private var isMaxVoucherToast: Boolean? = false

  private val oriAmount: Int by lazy(LazyThreadSafetyMode.NONE) {
    arguments?.getInt("product_amount", 0)!!
  }

  public companion object {

    private fun getSelectedVoucherData(vouerFrag: AcrossTradeCenterVouListFragment):MutableLiveData<Voucher>{
      return vouerFrag.selectedVoucher
    }

    private fun getAttachInfoOf(vouerFrag: AcrossTradeCenterVouListFragment) = vouerFrag.voucherAttachInfo
    @JvmStatic
    private fun requestGoBack(vouerFrag: AcrossTradeCenterVouListFragment) = vouerFrag.goBack()

    private fun handleMenuItemClick(vouerFrag: AcrossTradeCenterVouListFragment, item: MenuItem?): Boolean{
      return vouerFrag.processMenuItemClick(item)
    }

    private fun getViewModelOf(vouerFrag: AcrossTradeCenterVouListFragment): VoucherViewModel {
      return vouerFrag.viewModel
    }

    private fun getViewBindingOf(vouerFrag: AcrossTradeCenterVouListFragment): TradeCenterAcrossVouListBinding{
      return vouerFrag.viewDataBinding
    }

    private fun getPreVoucherOf(vouerFrag: AcrossTradeCenterVouListFragment): Voucher? {
      return vouerFrag.preVoucher
    }

    private fun getPayReqOf(vouerFrag: AcrossTradeCenterVouListFragment): PayRequest? {
      return vouerFrag.payReq
    }
  }

  init {
    navOptions {
      popUpTo(R.id.opay_ft_trade_center_nav_trade_center) {
        inclusive = false
      }
      anim {
        enter = R.anim.opay_ft_trade_center_enter_anim
        exit = R.anim.opay_ft_trade_center_no_anim
        popEnter = R.anim.opay_ft_trade_center_enter_anim
        popExit = R.anim.opay_ft_trade_center_no_anim
      }
    }
  }

  private fun showMaxVoucherToast() {
    ToastUtil.showText(AppContext.getContext().getString(R.string.trade_center_select_max_vou))
  }

  /**
   * The title is set on every call, so each of the several calls in setupToolbar reapplies it.
   */
  private fun getToolBar(): COUIToolbar? {
    val toolBar = viewDataBinding.layoutTitle.findViewById<COUIToolbar>(R.id.toolbar)
    toolBar.setTitle(getString(R.string.choose_vou))
    return viewDataBinding.layoutTitle.findViewById(R.id.toolbar)
  }

  /**
   * Asserts non-null; only the attachCheckBox branches of initData call it, after initArguments
   * has assigned vouchers.
   */
  private fun getVouchers(): List<Voucher> {
    return vouchers!!
  }

  private fun initData() {
    if (attachCheckBox) {
      // The pay amount is scaled to cents for the usability check, e.g. an mAmount of 6.5 becomes
      // 650, and a missing request counts as 0.
      val amount = BigDecimal(viewModel.getPayRequest()?.mAmount?.toString() ?: "0")
            .multiply(BigDecimal(100)).toInt()
      val usableVoucher = lists?.firstOrNull { it.usable == "1" }
      // 1-based indexes let onItemClick tell apart virtual entries that share one id.
      vouchers?.forEachIndexed { index, voucher ->
        voucher.index = index + 1
      }
      // Needs at least one virtual voucher. If the first is unusable, cashier vouchers come first;
      // if canUseVoucher accepts it against the amount and the first usable cashier voucher,
      // virtual ones come first; otherwise they are merged in after the first cashier voucher.
      if (vouchers!![0].usable == "0") {
        showVouchersWithSelected()
      } else {
        if (VoucherHelper.canUseVoucher(amount, vouchers!![0], usableVoucher)) {
          showSelectedVoucherList()
        } else {
          // 展示合并后的券列表
          showMergedVouchers()
        }
      }
    } else {
      // Placeholder first, so position 0 holds the full-width cell of the grid.
      val mVouchers = mutableListOf(
        Voucher("", "0", "0", "0", "0", "0", "1", "0", 3, "", "")
      ).also {
        lists?.let { list -> it.addAll(list) }
      }
      setVoucherList(mVouchers)
    }
  }

  /**
   * With the empty layout showing there is nothing to fade, so finishHostActivity sets the result
   * at once; otherwise the root fades out first and onFinish sets it.
   */
  private fun goBack() {
    ConfigReader.isAvailable(requireContext())
    if (viewDataBinding.emptyLayout.visibility == View.VISIBLE) {
      finishHostActivity()
      return
    }
    UiHelper.fadeOut(viewDataBinding.root) {
      onFinish()
    }
  }

  /**
   * Guard needed because the fade callback can arrive after the fragment is detached, when
   * requireActivity would throw.
   */
  private fun onFinish() {
    if (!isAdded) return
    requireActivity().apply {
      val intent = Intent().apply {
        // Null after the no-use menu; "virtual_voucher_id" falls back to an empty string when
        // there are no virtual vouchers.
        putExtra("vou_current", selectedVoucher.value)
        putExtra("virtual_voucher_id", vouchers?.get(0)?.id ?: "")
        viewModel.recommendedVoucher.value?.let { putExtra("key_voucher_recived", it) }
      }
      setResult(Activity.RESULT_OK, intent)
      requireActivity().finish()
    }
  }

  /**
   * Lays content out behind the status and navigation bars and hides both in immersive mode;
   * onCreateView calls it before inflating.
   */
  private fun hideSystemUi() {
    requireActivity().window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        or View.SYSTEM_UI_FLAG_FULLSCREEN
        or View.SYSTEM_UI_FLAG_IMMERSIVE)
  }

  /**
   * Clearing the selection before goBack makes the returned "vou_current" null. Always returns
   * true, so every menu click counts as handled.
   */
  private fun processMenuItemClick(item: MenuItem?): Boolean {
    when (item?.itemId) {
        R.id.noUse -> {
          selectedVoucher.value = null
          goBack()
          viewModel.getPayRequest()?.let {
            AutoTrace.get().upload(
              TradeTrackEvents.buildKbcouponNotUsedParams(it.processToken ?: it.mToken)
            )
          }
        }
    }
    return true
  }

  private fun initListeners() {
    // Bound to viewLifecycleOwner, so the callback is removed with the view; back takes the same
    // goBack path as the toolbar arrow.
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        requestGoBack(this@AcrossTradeCenterVouListFragment)
      }
    })
    viewDataBinding.voucherList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // 检查是否滚动到最顶部(无法向上滚动)
        if (!recyclerView.canScrollVertically(-1)) {
          // 隐藏阴影
          getViewBindingOf(this@AcrossTradeCenterVouListFragment).layoutTitle.
            findViewById<View?>(R.id.divider_line)?.visibility = View.GONE
        }
      }

      // The title divider shows only while the list is moving and hides once scrolling stops;
      // onScrollStateChanged also hides it when the list is back at the top.
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        getViewBindingOf(this@AcrossTradeCenterVouListFragment).layoutTitle.findViewById<View?>(R.id.divider_line)?.let {
          if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE){
            it.visibility = View.GONE
          }else {
            it.visibility = View.VISIBLE
          }
        }
      }
    })

    //attach info entry
    if (this.voucherAttachInfo != null) {
      // The entry and its exposure event appear only when attach info exists.
      viewDataBinding.llVouMore.visibility =View.VISIBLE
      payReq?.let {
        AutoTrace.get().upload(
          TradeTrackEvents.buildShowMoreVouParams(
            GsonHolder.toJson(this.voucherAttachInfo ?: ""), it.mCountryCode, it.mSource, it.mPartnerOrder,
            it.processToken, it.mPartnerId)
        )
      }
    } else {
      viewDataBinding.llVouMore.visibility = View.GONE
    }
    // Debounced by 500 ms so repeated taps don't open several pages.
    viewDataBinding.llVouMore.setOnClickListener(
        DebouncedClickListener(500){
          val redirectUrl = getAttachInfoOf(this@AcrossTradeCenterVouListFragment)?.redirectUrl
          // http and https links open in the in-app web page, titled with the description.
          // Anything else is tried as a deep link, and a failure to start an activity is only
          // logged.
          if (redirectUrl != null && redirectUrl.startsWith("http")) {
            val intent = Intent(requireActivity(), WebPageShowActivity::class.java).apply {
              putExtra("web_page_url", redirectUrl)
              putExtra("web_page_title", getAttachInfoOf(this@AcrossTradeCenterVouListFragment)?.description ?: "")
            }
            startActivity(intent)
          } else {
            try {
              startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)))
            } catch (e: Exception) {
              PayLogUtil.d("voucherAttachInfo not support startActivity deeplink?")
            }
          }
          getPayReqOf(this@AcrossTradeCenterVouListFragment)?.let {
            AutoTrace.get().upload(
              TradeTrackEvents.buildMoreVouClickParams(
                GsonHolder.toJson(it), it.mCountryCode, it.mSource, it.mPartnerOrder,
                it.processToken ?: it.mToken, it.mPartnerId
              )
            )
          }
        }
    )
    viewDataBinding.tvVouMoreName.text = this@AcrossTradeCenterVouListFragment.voucherAttachInfo?.name
    viewDataBinding.tvVouMoreDesc.text = this@AcrossTradeCenterVouListFragment.voucherAttachInfo?.description
    // Observed with the activity as owner. On success, the first granted voucher becomes
    // recommendedVoucher, marked not received with showType 0. It replaces the grid entry at
    // position 1, the slot setVoucherList gives preVoucher, and is returned as
    // "key_voucher_recived" on exit.
    viewModel.receivedVoucherResult.observe(requireActivity()) {
      when (it.status) {
        Status.LOADING -> {
        }
        Status.SUCCESS -> {
          LoadingDialogHelper.dismissLoading()
          //save the received voucher
          it.data?.grantVoucherList?.let {
            if (it.isNotEmpty()) {
              getViewModelOf(this).recommendedVoucher.value = it[0].apply {
                isRecived = false
                showType = 0
              }
            }
          }
          //update UI
          (getViewBindingOf(this).voucherList.adapter as VoucherAdapter).apply {
            val list = ArrayList<Voucher>()
            list.addAll((getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.adapter as VoucherAdapter).getCurrentList())
            viewModel.recommendedVoucher.value?.let { list[1] = it }
            submitList(list)
            // A fresh ArrayList is submitted, and notifyDataSetChanged then rebinds every row.
            notifyDataSetChanged()
          }
          //track
          getViewModelOf(this).recommendedVoucher.value?.let { voucher ->
            getViewModelOf(this).getPayRequest()?.let {
              // Result flag "1" marks a successful receive; the error branch sends "0" for
              // preVoucher instead.
              AutoTrace.get().upload(
                TradeTrackEvents.buildItemVoucherClickParams(
                  GsonHolder.toJson(it), it.mCountryCode, it.mSource, it.mPartnerOrder,
                  it.processToken ?: it.mToken, it.mPartnerId, voucher.gameConfigId ?: "", voucher.id ?: "",
                  "1", voucher.type, "1"
                )
              )
            }
          }
          ToastUtil.showResId(R.string.trade_center_vou_receive_sucess)
        }
        Status.ERROR -> {
          LoadingDialogHelper.dismissLoading()
          // The loading dialog is dismissed in both outcomes, so it never outlives the request.
          ToastUtil.showText(it.message)
          getPreVoucherOf(this@AcrossTradeCenterVouListFragment)?.let { voucher ->
            getViewModelOf(this).getPayRequest()?.let {
              AutoTrace.get().upload(
                TradeTrackEvents.buildItemVoucherClickParams(
                  GsonHolder.toJson(it), it.mCountryCode, it.mSource, it.mPartnerOrder,
                  it.processToken ?: it.mToken, it.mPartnerId, voucher.gameConfigId ?: "", voucher.id ?: "",
                  "0", voucher.type, "1"
                )
              )
            }
          }
        }
      }
    }
  }

  /**
   * Sets the same result as onFinish, but first asks the host to refresh window focus when it is
   * an AcrossVouListActivity; goBack uses this path while the empty layout is shown.
   */
  private fun finishHostActivity() {
    if (!isAdded) return
    requireActivity().apply {
      val intent = Intent().apply {
        putExtra("vou_current", selectedVoucher.value)
        putExtra("virtual_voucher_id", vouchers?.get(0)?.id ?: "")
        viewModel.recommendedVoucher.value?.let { putExtra("key_voucher_recived", it) }
      }
      setResult(Activity.RESULT_OK, intent)
      (requireActivity() as? AcrossVouListActivity)?.refreshWindowFocus()
      requireActivity().finish()
    }
  }

  /**
   * Installs the toolbar as the action bar with an up arrow and gives the host activity the no-use
   * menu.
   */
  private fun setupToolbar() {
    val activity = getActivity() as AppCompatActivity
    activity.setSupportActionBar(getToolBar())
    activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    (getActivity() as BaseActivity).setMenuResId(getMenuId())

    //工具栏起始外边距设为 -9dp
    getToolBar()?.let {
        (it.layoutParams as? LinearLayout.LayoutParams?)?.let { params ->
          val marginStart = DisplayUtil.dpToPx(requireContext(), -9.0f)
          // A -9 dp start margin shifts the toolbar toward the start edge; reassigning
          // layoutParams requests a new layout with it.
          params.marginStart = marginStart
        }
      it.layoutParams = it.layoutParams
    }
    // Menu and navigation clicks are debounced by 500 ms, and both lead to goBack.
    getToolBar()?.setOnMenuItemClickListener(
        DebouncedMenuItemListener(500) {
          handleMenuItemClick(this@AcrossTradeCenterVouListFragment, it)
        }
    )

    getToolBar()?.setNavigationOnClickListener(DebouncedClickListener(500) {
      requestGoBack(this@AcrossTradeCenterVouListFragment)
    })
  }

  private fun getMenuId(): Int {
    return R.menu.opay_ft_trade_center_action_menu_no_use_vou
  }

  /**
   * initArguments must come before setupRecyclerView, whose adapter takes the first virtual
   * voucher id and selectedVoucher. setupRecyclerView must come before initData, because
   * setVoucherList casts the adapter already set to VoucherAdapter.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    ViewAnimator.fadeIn(viewDataBinding.root)

    // 初始化参数、RecyclerView、Toolbar
    initArguments()
    setupRecyclerView()
    initData()
    setupToolbar()
    initListeners()
  }

  private fun initArguments(){
    viewModel.setPayRequest(PayRequest.parseJson(arguments?.getString("key_pay_request") ?: ""))
    selectedVoucher.value = arguments?.getSerializable("vou_current") as Voucher?
    isMaxVoucherToast = arguments?.getBoolean("is_max_voucher_selected_toast", false)
    if (attachCheckBox) {
      // The virtual list is read only when attachCheckBox is set; otherwise vouchers stays null.
      vouchers = arguments?.getSerializable("list_virtual_voucher") as MutableList<Voucher>
    }

    // The max-voucher toast shows only when the caller flagged it and a voucher is already
    // selected.
    if (isMaxVoucherToast == true) {
      if (selectedVoucher.value != null) {
        showMaxVoucherToast()
      }
    }
  }

  /**
   * The first cell spans both columns and every other voucher takes one, e.g. positions 1 and 2
   * share the second row.
   */
  class VouSpanSizeLookup() : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
      return if (position == 0) {
        2
      } else {
        1
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // 隐藏系统UI
    hideSystemUi()
    viewDataBinding = TradeCenterAcrossVouListBinding.inflate(inflater, container, false)
    return viewDataBinding.root
  }

  /**
   * Fixes the empty-state image at 140 by 100 dp, converted to pixels for this device.
   */
  private fun setImageSize(view: View) {
    val layoutParams = view.layoutParams
    layoutParams.width = DisplayUtil.dpToPx(requireContext(), 140.0f)
    layoutParams.height = DisplayUtil.dpToPx(requireContext(), 100.0f)
    view.layoutParams = layoutParams
  }

  private fun setVoucherList(mVoucherList: List<Voucher>) {
    // A one-item list holds just the placeholder. With no preVoucher, the empty layout replaces
    // the grid and nothing is submitted or tracked, and goBack then finishes without a fade.
    if (mVoucherList.size == 1 && preVoucher == null) {
      viewDataBinding.voucherList.visibility = View.GONE
      viewDataBinding.emptyLayout.visibility = View.VISIBLE
      val img = viewDataBinding.imgNoData
      setImageSize(img)
      return
    }

    // Callers pass lists built with mutableListOf, so the cast holds and the changes below alter
    // the list that is submitted.
    val vouchers = mVoucherList as MutableList<Voucher>
    if(this.voucherAttachInfo !=null){
        // With attach info, a constant voucher is appended unless one with showType 1 already
        // exists.
        vouchers.firstOrNull{
            it.showType == 1
        } ?: vouchers.add(Voucher("", "0", "0", "0", "0", "0", "1", "0", 1, "", ""))
    }
    // Iterating a copy lets matches be removed during the loop. Empty ids never match, and
    // preVoucher then goes right after the placeholder: [placeholder, A, B(id x)] with preVoucher
    // id x becomes [placeholder, x, A].
    preVoucher?.let { preVoucher ->
      vouchers.toList().forEach { voucher ->
        if (!TextUtils.isEmpty(voucher.id) && voucher.id == preVoucher.id) {
          vouchers.remove(voucher)
        }
      }
      vouchers.add(1, preVoucher)
    }
    (viewDataBinding.voucherList.adapter as VoucherAdapter).submitList(vouchers)
    // The exposure event reports the view model's selectedVoucherLive, not this fragment's
    // selectedVoucher.
    viewModel.getPayRequest()?.let {
      AutoTrace.get().upload(
          TradeTrackEvents.buildItemVoucherShowParams(
              GsonHolder.toJson(this.voucherAttachInfo ?: ""), it.mCountryCode, it.mSource, it.mPartnerOrder,
              it.processToken ?: it.mToken, it.mPartnerId,
              viewModel.selectedVoucherLive.value?.gameConfigId ?: "", viewModel.selectedVoucherLive.value?.id ?: ""
          )
      )
    }
  }

  /**
   * Cashier vouchers first, then the virtual ones; nothing is submitted if lists is null.
   */
  private fun showVouchersWithSelected() {
    // 获取当前的券列表
    val currentList = lists ?: return

    // 创建一个新的列表，首位放入占位券
    val newList = mutableListOf<Voucher>()
    newList.add(
      Voucher("", "0", "0", "0", "0", "0", "1", "0", 3, "", "")
    )
    newList.addAll(currentList)
    // 将券添加到新列表的后面
    newList.addAll(getVouchers())

    setVoucherList(newList)
  }

  /**
   * Example: lists [L1, L2, L3] and virtual [V1, V2] give [placeholder, L1, V1, V2, L2, L3].
   */
  private fun showMergedVouchers() {
    // 新建列表并放入占位券
    val mVouchers = mutableListOf<Voucher>()
    mVouchers.add(
      Voucher("", "0", "0", "0", "0", "0", "1", "0", 3, "", "")
    )
    // 添加列表1的第一个元素
    if (lists?.isNotEmpty() == true) {
      mVouchers.add(lists!![0])
    }
    // 添加虚拟券列表
    mVouchers.addAll(getVouchers())

    // 添加列表1剩下的元素
    if (lists?.isNotEmpty() == true) {
      mVouchers.addAll(lists!!.subList(1, lists!!.size))
    }

    // 设置最终的券列表
    setVoucherList(mVouchers)
  }

  /**
   * Virtual vouchers directly after the placeholder, then every cashier voucher.
   */
  private fun showSelectedVoucherList() {
    // 新建列表并放入占位券
    val mVouchers = mutableListOf<Voucher>()
    mVouchers.add(
      Voucher("", "0", "0", "0", "0", "0", "1", "0", 3, "", "")
    )
    mVouchers.addAll(getVouchers())
    // 添加列表1的全部元素
    if (lists?.isNotEmpty() == true) {
      mVouchers.addAll(lists!!)
    }
    setVoucherList(mVouchers)
  }

  private fun setupRecyclerView() {
    viewDataBinding.voucherList.let { rv ->
      rv.adapter = VoucherAdapter(vouchers?.get(0)?.id, selectedVoucher, object :
          VoucherAdapter.VoucherActionListener {
        // Shows the loading dialog and posts a receive request; the observer in initListeners
        // dismisses the dialog and updates the grid.
        override fun onReceive(voucher: Voucher) {
          LoadingDialogHelper.showLoading(requireActivity(), false,
              R.string.trade_center_vou_receiving)
          getViewModelOf(this@AcrossTradeCenterVouListFragment).postReceivedVoucherQuery(RecivedVoucherParam(
              voucher?.vipConfigId ?:"",
              voucher?.gameConfigId ?:"",
              getViewModelOf(this@AcrossTradeCenterVouListFragment).getPayRequest()?.mPartnerId ?: "",
              getViewModelOf(this@AcrossTradeCenterVouListFragment).getPayRequest()?.processToken ?: ""
          ))
        }
        override fun onItemClick(voucher: Voucher) {
          // Tapping the selected voucher again clears it, but virtual entries sharing the first
          // virtual id are told apart by index. With copies at index 1 and 2 and index 1 selected,
          // tapping index 2 selects it. Tapping any other usable voucher replaces the selection.
          if (voucher?.usable == "1") {
            val selVoucher = getSelectedVoucherData(this@AcrossTradeCenterVouListFragment).value
            getSelectedVoucherData(this@AcrossTradeCenterVouListFragment).value = if (selVoucher?.id == voucher.id) {
                if (voucher.id == vouchers?.get(0)?.id) {
                  if (selVoucher?.index != voucher.index) {
                    voucher
                  } else null
                } else null
              } else voucher
            // A new selection closes the page with the result; a cleared one keeps the page open
            // and rebinds the grid from the shared selection.
            if (getSelectedVoucherData(this@AcrossTradeCenterVouListFragment).value != null) {
              requestGoBack(this@AcrossTradeCenterVouListFragment)
            } else {
              getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.adapter?.notifyDataSetChanged()
            }
            // Tracks "2" for a selection and "3" for a clearing.
            getViewModelOf(this@AcrossTradeCenterVouListFragment).getPayRequest()?.let { it ->
              AutoTrace.get().upload(
                  TradeTrackEvents.buildItemVoucherClickParams(
                      GsonHolder.toJson(it), it.mCountryCode, it.mSource,
                      it.mPartnerOrder, it.processToken ?: it.mToken,
                      it.mPartnerId, voucher.gameConfigId ?: "", voucher.id ?: "", "", voucher.type,
                      if (getSelectedVoucherData(this@AcrossTradeCenterVouListFragment).value == null) "3" else "2"
                  )
              )
            }
          } else {
            // An unusable voucher is never selected; its reason is shown and tracked only when one
            // is given.
            if (!voucher?.unusableDesc.isNullOrEmpty()) {
              ToastUtil.showText(voucher?.unusableDesc)
              getViewModelOf(this@AcrossTradeCenterVouListFragment).getPayRequest()?.let {
                AutoTrace.get().upload(
                  TradeTrackEvents.buildKbcouponCannotToastParams(
                      it.processToken ?: it.mToken,
                      voucher?.id ?: "", voucher?.type ?: "",
                      voucher?.unusableDesc ?: ""
                  )
                )
              }
            }
          }
        }
      }
        ,
          ScreenType.ACROSSSCREEN.type,
          voucherTagSubjectMaxLength
      )
      // Every cell gets 4 dp left, right and bottom, and all but the first also get 4 dp on top;
      // the even and odd branches apply equal values.
      rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
          val position = parent.getChildAdapterPosition(view)
          if (position == 0) {
            // 第一个item，只设置左右和底部间距
            outRect.left = DisplayUtil.dpToPx(getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.context, 4.0f)
            outRect.right = DisplayUtil.dpToPx(getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.context, 4.0f)
            outRect.bottom = DisplayUtil.dpToPx(getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.context, 4.0f)
            // 第一个item的上间距不变
          } else {
            // 不是第一个item，根据position设计间距
            if (position % 2 == 0) {
              // 偶数item
              outRect.left = DisplayUtil.dpToPx(getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.context, 4.0f)
              outRect.right = DisplayUtil.dpToPx(getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.context, 4.0f)
            } else {
              // 奇数item
              outRect.left = DisplayUtil.dpToPx(getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.context, 4.0f)
              outRect.right = DisplayUtil.dpToPx(getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.context, 4.0f)
            }
            outRect.top = DisplayUtil.dpToPx(getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.context, 4.0f)
            outRect.bottom = DisplayUtil.dpToPx(getViewBindingOf(this@AcrossTradeCenterVouListFragment).voucherList.context, 4.0f)
          }
        }
      })
      // Two columns, with VouSpanSizeLookup making position 0 full width.
      rv.layoutManager = GridLayoutManager(requireActivity(), 2).apply {
        setSpanSizeLookup(VouSpanSizeLookup())
      }
    }
  }
}
