/*
 * Shows the user's bound bank cards in a list and opens a card's detail page on tap. onCreate
 * builds the toolbar and list, then reads the settings extra that the tracking upload, the list
 * request and the detail arguments all depend on. Every resume asks BankManagerAccess for the
 * cards while the network is up, and the observed result refills the shared bankCards list that
 * the adapter was built with. A null, error or empty result shows the empty layout instead of the
 * list.
 */
package com.oplus.pay.bank.ui

import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.PayTrackingEvents
import app.dialog2.putRecombinePayId
import app.request.CountryTokenRequest
import app.widget.DebouncedClickListener
import bank.channel.adapter.BankCardAdapter
import bank.provider.BankManagerAccess
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.R
import com.oplus.pay.bank.model.response.UserBindCard
import com.oplus.pay.bank.model.response.UserBindCardInfo
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.ui.BaseActivity
import com.platform.usercenter.tech_support.visit.annotation.VisitPage
import com.platform.usercenter.trace.rumtime.AutoTrace
import network.NetworkUtils
import pay.bank.binding.BankManagerBinding
import quickadapter.SpacingItemDecoration

/**
 * 银行卡管理页面
 */
@VisitPage(pid = "main_bank_card_list", desc = "银行卡列表")
@Route(path = "/Bank/main")
class BankManagerActivity : BaseActivity() {

  lateinit var binding: BankManagerBinding

  private var loadingView: RelativeLayout? = null

  private var listRoot: LinearLayout? = null

  /**
   * Set from the intent in initData, so every read of it, including the tracking upload in
   * onCreate, must come after initData.
   */
  private lateinit var mExtra: SettingsExtra
  /**
   * This same list instance is handed to the adapter, so updateBankCards refills it in place
   * rather than replacing it.
   */
  private val bankCards: MutableList<UserBindCard> = mutableListOf()
  private val adapter = BankCardAdapter(
    BizHelper.instance.isFlavorChina(),
    bankCards
  )

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = BankManagerBinding.inflate(layoutInflater)
    setContentView(binding.root)
    StatusBarUtil.applyStatusBarStyle(this)
    initToolbar()
    initView()
    initData()
    // Must stay after initData, because mExtra is uninitialised until then.
    AutoTrace.get().upload(
      PayTrackingEvents.myBankCardListShowParams(
        mExtra.bizExt.countryCode,
        mExtra.bizExt.source,
        mExtra.bizExt.partnerOrder,
        mExtra.bizExt.processToken,
        mExtra.bizExt.partnerCode
      )
    )
    showLoading()
  }

  override fun onResume() {
    super.onResume()
    // Reloads on every resume, so changes made on the detail page show up when the user comes
    // back.
    refreshBankList()
  }

  private fun initData() {
    // Requires the caller to pass a SettingsExtra under this key; a missing or differently typed
    // value makes the cast throw.
    mExtra = intent.getSerializableExtra("extra_params") as SettingsExtra

    // Offline at start, the list area is swapped for the network error layout; refreshBankList
    // then sends no request.
    if (!NetworkUtils.isNetworkConnected(this)) {
      binding.bankList.root.visibility = GONE
      binding.netErrorLayout.visibility = VISIBLE
    }
  }

  private fun initView() {
    loadingView = findViewById(R.id.opay_paysub_subscription_loading_view)
    listRoot = findViewById(R.id.list_root)

    binding.bankList.bankList.layoutManager = LinearLayoutManager(this)
    binding.bankList.bankList.addItemDecoration(
      SpacingItemDecoration(
        0,
        DisplayUtil.dpToPx(binding.bankList.bankList.context, 16f),
        true
      )
    )
    adapter.onItemClickListener = { _, _, pos ->
      openBankDetail(pos)
    }
    binding.bankList.bankList.adapter = adapter
  }

  private fun initToolbar() {
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      title = getString(R.string.bank_card_mng)
      setDisplayHomeAsUpEnabled(true)
    }
    // Clicks within 500 ms of each other are debounced, so a double tap finishes only once.
    toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
      finish()
    })
  }

  private fun updateBankCards(bankCradList: UserBindCardInfo?) {
    hideLoading()
    // A null list, or one whose card list is null or empty, falls to the run branch. For example,
    // 2 cards show the list, and 0 cards show the empty layout with this text.
    binding.bankList.emptyText.text = getString(R.string.no_bank_card)
    bankCradList?.bankCardList?.takeIf { it.isNotEmpty() }?.let { list ->
      binding.bankList.bankList.visibility = VISIBLE
      binding.bankList.emptyLayout.visibility = GONE
      // Clears first so a reload does not append to cards from the previous response.
      bankCards.clear()
      list.forEach { bankCards.add(it) }
      adapter.setData(bankCards)
    } ?: kotlin.run {
      binding.bankList.bankList.visibility = GONE
      binding.bankList.emptyLayout.visibility = VISIBLE
    }
  }

  private fun requestBankList(requestBody: CountryTokenRequest) {
    val data = BankManagerAccess.getUserBindCard(requestBody)
    // Only ERROR and SUCCESS change the view; any other status leaves the loading view as it is.
    data.observe(this) { resource ->
      if (resource == null || resource.status == Status.ERROR) {
        updateBankCards(null)
      } else if (resource.status == Status.SUCCESS) {
        updateBankCards(resource.data)
      }
    }
  }

  private fun refreshBankList() {
    if (NetworkUtils.isNetworkConnected(this)) {
      requestBankList(CountryTokenRequest(mExtra.bizExt.processToken, mExtra.bizExt.countryCode))
    }
  }

  private fun showLoading() {
    loadingView?.visibility = VISIBLE
  }

  private fun hideLoading() {
    loadingView?.visibility = GONE
    listRoot?.visibility = VISIBLE
  }

  private fun openBankDetail(adapterPosition: Int) {
    // Positions outside 0 until size are ignored. With 3 cards, position 3 opens nothing, but the
    // click is still tracked below.
    bankCards.takeIf { adapterPosition < it.size && adapterPosition >= 0 }?.let { list ->
      with(list[adapterPosition]) {
        val args = Bundle().apply {
          putSerializable("extra_params", mExtra)
          // this@with is the tapped card, passed along with the settings extra and the pay id.
          putSerializable("extra_bank", this@with)
          putRecombinePayId(this@BankManagerActivity.getPayId())
        }
        BankDetailActivity.start(this@BankManagerActivity, args)
      }
    }
    AutoTrace.get().upload(
      PayTrackingEvents.myBankCardListClickParams(
        mExtra.bizExt.countryCode,
        mExtra.bizExt.source,
        mExtra.bizExt.partnerOrder,
        mExtra.bizExt.processToken,
        mExtra.bizExt.partnerCode
      )
    )
  }
}
