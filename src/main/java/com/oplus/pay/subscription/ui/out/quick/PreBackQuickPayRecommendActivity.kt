/*
 * Shows a page that recommends turning on a password-free quick payment method and starts that
 * flow when the user taps the main button. onCreate reads the intent extras, builds the views,
 * then loadPageData sends three independent requests: the recommended pay type, the supported pay
 * types and the marketing texts. Each result is written into recommendViewModel as data plus a
 * loaded flag. btnStatusObserver zips the three flags to fill in the pay-type name and marketing
 * line and to enable the button. A tap serializes the chosen SupportPayment to JSON and hands it
 * to PreBackQuickPayProcessObserver, and a successful signing closes the page with RESULT_OK. The
 * error view's retry and a RESULT_OK from refreshLauncher rerun refreshData, and bindActions keeps
 * its observers from being added a second time.
 */
package com.oplus.pay.subscription.ui.out.quick

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import button.ButtonHelper
import com.airbnb.lottie.LottieAnimationView
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.grid.COUIPercentWidthLinearLayout
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.MarkingText
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.observer.MenuObserver
import com.oplus.pay.subscription.observer.RefreshHomeDataInfoObserver
import com.oplus.pay.subscription.ui.out.observer.PreBackQuickPayProcessObserver
import com.oplus.pay.subscription.ui.out.viewmodel.OutPayViewModel
import com.oplus.pay.subscription.ui.out.viewmodel.PreBackQuickPayStatusViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.ui.quickpay.view.AbnormalView
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import theme.DarkModeHelper
import app.widget.DebouncedClickListener
import java.lang.ref.SoftReference
import json.GsonHolder as JsonSerializer
import kotlin.jvm.internal.Ref
import mo.PaymentPassService

/**
 * 预返回路线-开启免密推荐页面
 *
 */
class PreBackQuickPayRecommendActivity : BaseActivity() {
    /**
     * Each view model comes lazily from this activity's ViewModelProvider, so it is tied to the
     * activity's ViewModelStore and outlives configuration changes.
     */
    private val quickPayViewModel by lazy {
        ViewModelProvider(this).get(QuickPayViewModel::class.java)
    }

    /**
     * Gets extra and subscriptionId from loadPageData, and its flag drives
     * bindFingerProcessObserver.
     */
    private val quickPayShareViewModel by lazy {
        ViewModelProvider(this).get(OutPayViewModel::class.java)
    }

    /**
     * Holds the recommended code (productDesc), supportPayments, markingTexts and the three loaded
     * flags that btnStatusObserver zips.
     */
    private val recommendViewModel by lazy {
        ViewModelProvider(this).get(PreBackQuickPayStatusViewModel::class.java)
    }

    /**
     * LazyThreadSafetyMode.NONE skips locking. It is first touched on the main thread by
     * showSecureTip during initViews and then registered as a lifecycle observer in onCreate. It
     * gets the activity both inside a SoftReference and directly, plus the two view models.
     */
    private val quickPayProcessObserver: PreBackQuickPayProcessObserver by lazy(LazyThreadSafetyMode.NONE) {
        PreBackQuickPayProcessObserver(SoftReference(this), this, quickPayShareViewModel, quickPayViewModel)
    }

    /**
     * All view references are assigned in initViews after setContentView. Every use goes through a
     * safe call, so an id missing from the layout leaves that part of the page inert instead of
     * crashing.
     */
    private var recommendPayTypeLayout: LinearLayout? = null
    private var animView: LottieAnimationView? = null
    private var recommendPayTypeText: TextView? = null
    private var marketingText: TextView? = null
    private var quickPayDescText: TextView? = null
    private var arrowView: ImageView? = null
    private var bindButton: COUIButton? = null
    private var toolbar: COUIToolbar? = null
    private var secureTipView: View? = null
    private var loadingView: RelativeLayout? = null
    private var abnormalView: AbnormalView? = null
    private var payTypeScrollView: NestedScrollView? = null
    private var enableRecommendLayout: COUIPercentWidthLinearLayout? = null
    /**
     * Filled from the intent in onCreate. quickPayExtra is also what refreshLauncher passes back
     * into refreshData.
     */
    private var quickPayExtra: QuickPaySubscriptionExtra? = null
    private var menuExtra: MenuExtra? = null
    /**
     * Set from quickPayViewModel.getQuickPayParams in onCreate. setMenu does nothing while it is
     * null.
     */
    private var repository: PaymentPassService? = null
    private var sceneType: String? = null

    /**
     * Registered at construction time, because the Activity Result API needs registration before
     * the activity is started. Only RESULT_OK reloads the page; any other result code is ignored.
     */
    private val refreshLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            refreshData(quickPayExtra)
        }
    }

    /**
     * Given to the recommend pay-type list page. A RESULT_OK from it means the flow was completed
     * there, so this page also closes with RESULT_OK.
     */
    private val recommendListLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            PayLogUtil.logInfoWithTag("PreBackQuickPayRecommendActivity", "recommendListLauncher")
            setResult(RESULT_OK)
            finish()
            // Zero enter and exit animations, so this page disappears without a visible
            // transition.
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Reruns the three requests and the menu query. bindActions returns at once after its first
     * call, so only loadPageData and setMenu attach new observers on a refresh.
     */
    private fun refreshData(quickPayExtra: QuickPaySubscriptionExtra?) {
        PayLogUtil.logInfoWithTag("PreBackQuickPayRecommendActivity", "refreshData")
        loadPageData(quickPayExtra)
        bindActions(quickPayExtra)
        setMenu(quickPayExtra)
    }

    /**
     * Null or empty text hides the line. btnStatusObserver passes "" when no marketing entry
     * matches, so the row collapses instead of showing blank.
     */
    private fun setMarketingText(marketText: String?) {
        if (marketText.isNullOrEmpty()) {
            marketingText?.visibility = View.GONE
            return
        }

        marketingText?.text = marketText
        marketingText?.visibility = View.VISIBLE
    }

    /**
     * Two chained async steps. The status from queryPassStatus picks the menu entries through
     * loadMenuList, and then populateToolbarMenu fills the toolbar. A missing country code is sent
     * as "". A new loadMenuList observer is added for each emission of the status LiveData.
     */
    private fun setMenu(quickPayExtra: QuickPaySubscriptionExtra?) {
        val menuObserver = MenuObserver(true)
        repository?.queryPassStatus(
            quickPayExtra?.token, quickPayExtra?.bizExt?.countryCode ?: ""
        )?.observe(
            this
        ) {
            // A null emission is skipped, so the menu only appears once a non-null status arrives.
            it?.let { status ->
                menuObserver.loadMenuList(this, quickPayExtra, 2, status.data?.quickPayStatus).observe(this) { menuList ->
                    toolbar?.let { bar ->
                        menuObserver.populateToolbarMenu(
                            this, bar, menuList.toList(), quickPayExtra?.bizExt?.processToken,
                            quickPayExtra?.bizExt?.countryCode, quickPayExtra?.bizExt?.partnerCode,
                            quickPayExtra?.bizExt?.currency, quickPayExtra?.token, quickPayExtra?.bizExt
                        )
                    }
                }
            }
        }
    }

    private fun setQuickPayDesc() {
        // The China flavor and the overseas build show different description strings.
        quickPayDescText?.text = if (BizHelper.isFlavorChina()) {
            getString(R.string.opay_paysub_add_quick_paytype_desc)
        } else {
            getString(R.string.opay_paysub_add_oversea_quick_paytype_desc)
        }
    }

    /**
     * Passes status 0 and a string resource to AbnormalView.showStatus. The network case uses 1
     * with the default empty message.
     */
    private fun showNoFreePassError() {
        showAbnormal(0, getString(R.string.setting_manager_not_open_free_pass))
    }

    private fun showNetworkError() {
        showAbnormal(1)
    }

    /**
     * showAbnormal, showLoading and showContent each set all five page sections, so exactly one of
     * loading, content or error is on screen. Whichever is called last wins.
     */
    private fun showAbnormal(status: Int, errorMsg: String = "") {
        loadingView?.visibility = View.GONE
        payTypeScrollView?.visibility = View.GONE
        enableRecommendLayout?.visibility = View.GONE
        bindButton?.visibility = View.GONE
        abnormalView?.let {
            it.visibility = View.VISIBLE
            it.showStatus(status, errorMsg)
        }
    }

    private fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        payTypeScrollView?.visibility = View.GONE
        enableRecommendLayout?.visibility = View.GONE
        bindButton?.visibility = View.GONE
        abnormalView?.visibility = View.GONE
    }

    private fun showContent() {
        payTypeScrollView?.visibility = View.VISIBLE
        enableRecommendLayout?.visibility = View.VISIBLE
        bindButton?.visibility = View.VISIBLE
        abnormalView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }

    /**
     * Nothing is shown unless the process observer reports SE-level support. A ViewStub loses its
     * parent once inflated, so the parent check inflates it only the first time. Otherwise it just
     * re-shows the view kept in secureTipView.
     */
    private fun showSecureTip() {
        if (quickPayProcessObserver.isSupportSELevel(this)) {
            val stub = findViewById<ViewStub>(R.id.layout_secure_tip)
            if (stub.parent != null) {
                secureTipView = stub.inflate()
            } else {
                secureTipView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The back arrow, the sign-success callbacks and the finger flow all leave through here, so
     * each of these exits reports RESULT_OK to the caller.
     */
    fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Returns the first entry whose paymentCode equals code. A null code matches only entries
     * whose paymentCode is null.
     */
    private fun findSupportPaymentByCode(list: List<SupportPayment>, code: String?): SupportPayment? {
        return list.find { it.paymentCode == code }
    }

    private fun findMarketingTextByCode(list: List<MarkingText>, code: String?): MarkingText? {
        return list.find { it.paymentCode == code }
    }

    /**
     * A null payType is sent as "".
     */
    private fun getSupportPackage(bizExt: BizExt?, payType: String?): String? {
        return recommendViewModel.getPayTypeDisplayName(bizExt, payType ?: "")
    }

    /**
     * zipLiveData is reached through with(SubscriptionUseCase) and emits a triple of the
     * recommend, pay-type and marketing flags each time one of them changes. The page details are
     * filled only when all three are true.
     */
    private fun btnStatusObserver(quickPayExtra: QuickPaySubscriptionExtra?) {
        val linkedLiveData = with(SubscriptionUseCase) { recommendViewModel.zipLiveData(
            recommendViewModel.recommendLoaded,
            recommendViewModel.payTypeLoaded,
            recommendViewModel.marketingLoaded,
        ) }
        linkedLiveData.observe(this) {
            if (it.first == true && it.second == true && it.third == true) {
                // 设置推荐支付方式
                recommendViewModel.supportPayments.value?.let { supportPayTypeList ->
                    val selectedPayType = recommendViewModel.productDesc.value?.ifEmpty {
                        null
                    } ?: supportPayTypeList.firstOrNull()?.paymentCode ?: ""

                    val currSupportPayType = findSupportPaymentByCode(supportPayTypeList, selectedPayType)

                    setRecommendPayTypeName(currSupportPayType?.paymentName ?: "")

                    val markingTextList = recommendViewModel.markingTexts.value

                    // Marketing text and the subscription tracking event run only when
                    // markingTexts is non-null. A missing match clears the marketing line.
                    markingTextList?.let { list ->
                        val marking = findMarketingTextByCode(list, currSupportPayType?.paymentCode)
                        setMarketingText(marking?.marketText ?: "")
                        recommendViewModel.recordSubscriptionTrack(
                            quickPayExtra?.bizExt?.pkgNameByBusiness ?: "",
                            quickPayExtra?.bizExt?.processToken ?: "",
                            currSupportPayType?.paymentCode ?: "",
                            marking?.marketText ?: "",
                            marking?.trackId ?: ""
                        )
                        PayLogUtil.logDebugWithTag("PreBackQuickPayRecommendActivity", "setMarketingText ${marking?.marketText}")
                    }

                    PayLogUtil.logDebugWithTag("PreBackQuickPayRecommendActivity", "setRecommendPayTypeName ${currSupportPayType?.paymentName}")

                    // 如果只有一个支持的支付方式，禁用选择
                    if (supportPayTypeList.size == 1) {
                        recommendPayTypeLayout?.isClickable = false
                        recommendPayTypeLayout?.isFocusable = false
                        arrowView?.visibility = View.GONE
                        PayLogUtil.logDebugWithTag("PreBackQuickPayRecommendActivity", "supportPayTypeList size is 1, disable click and hide arrow")
                    } else {
                        recommendPayTypeLayout?.isClickable = true
                        recommendPayTypeLayout?.isFocusable = true
                        arrowView?.visibility = View.VISIBLE
                    }
                }
            }
            // Evaluated on every emission and ignores the marketing flag. For example, (true,
            // true, false) enables the button, but the name and marketing text above are not
            // filled in.
            bindButton?.isEnabled = it.first == true && it.second == true
        }
    }

    private fun setRecommendPayTypeName(payTypeDisplayName: String?) {
        recommendPayTypeText?.text = payTypeDisplayName
    }

    /**
     * Publishes the extra and sceneType to the shared view model before sending the requests. The
     * three requests can finish in any order. Only the pay-type request switches between loading,
     * content and error.
     */
    private fun loadPageData(quickPayExtra: QuickPaySubscriptionExtra?) {
        quickPayShareViewModel.extra.value = quickPayExtra
        quickPayShareViewModel.subscriptionId.value = sceneType
        getMarketingTextMessage(
            MarketingMessageParam(
                processToken = quickPayExtra?.bizExt?.processToken ?: "",
                countryCode = quickPayExtra?.bizExt?.countryCode ?: ""
            )
        )

        getRemotePayTypeList(
            PayTypesParam(
                quickPayExtra?.bizExt?.processToken ?: "",
                BizHelper.getAppCashierCode(),
                BizHelper.getAppPayScene(),
                quickPayExtra?.bizExt?.countryCode ?: "",
                quickPayExtra?.bizExt?.currency ?: "",
                BizHelper.getHostPlatform()
            )
        )

        getMarketingPayTypeMessage(
            MarketingMessageParam(
                quickPayExtra?.bizExt?.processToken ?: "",
                BizHelper.getAppCashierCode(),
                BizHelper.getAppPayScene(),
                quickPayExtra?.bizExt?.countryCode ?: ""
            )
        )
    }

    /**
     * On SUCCESS, the recommended code goes into productDesc and recommendLoaded becomes true. A
     * null data or recommend therefore stores null, and the first supported code is used. On
     * ERROR, productDesc keeps its previous value and the flag becomes false.
     */
    private fun getMarketingTextMessage(param: MarketingMessageParam) {
        PayLogUtil.logInfoWithTag("PreBackQuickPayRecommendActivity", "getMarketingTextMessage")
        recommendViewModel.queryMarketingText(param).observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("PreBackQuickPayRecommendActivity", "getRecommendPaytype: success")
                    recommendViewModel.trackPayTypeResult(
                        it.data?.recommend?.paymentCode ?: "", param.processToken ?: "", "success"
                    )
                    recommendViewModel.productDesc.value = it.data?.recommend?.paymentCode
                    recommendViewModel.recommendLoaded.value = true
                }

                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag("PreBackQuickPayRecommendActivity", "code: ${it.code} msg: ${it.message}")
                    recommendViewModel.trackPayTypeResult(
                        "", param.processToken ?: "", "failed"
                    )
                    recommendViewModel.recommendLoaded.value = false
                }

                else -> {
                }
            }
        }
    }

    /**
     * Shows loading first, so the visible page state depends on this request alone. Null data, a
     * null list or an empty list all give the no-free-pass error. An ERROR status gives the
     * network error, whose retry calls refreshData.
     */
    private fun getRemotePayTypeList(param: PayTypesParam) {
        showLoading()
        recommendViewModel.getPayTypes(param).observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    if (null == it.data) {
                        PayLogUtil.logWarnWithTag("PreBackQuickPayRecommendActivity", "data list is null")
                        recommendViewModel.payTypeLoaded.value = false
                        showNoFreePassError()
                        return@observe
                    }
                    // Stored before the checks, so a null list also replaces any list from an
                    // earlier load.
                    recommendViewModel.supportPayments.value = it.data?.supportPayments
                    if (null == it.data?.supportPayments) {
                        PayLogUtil.logWarnWithTag("PreBackQuickPayRecommendActivity", "supportPayTypeList list is null")
                        recommendViewModel.payTypeLoaded.value = false
                        showNoFreePassError()
                    } else if (it.data?.supportPayments?.size == 0) {
                        PayLogUtil.logWarnWithTag("PreBackQuickPayRecommendActivity", "supportPayTypeList list is empty")
                        recommendViewModel.payTypeLoaded.value = false
                        showNoFreePassError()
                    } else {
                        showContent()
                        recommendViewModel.payTypeLoaded.value = true
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag("PreBackQuickPayRecommendActivity", "getSupportPayTypesList error:${it.code} ${it.message}")
                    recommendViewModel.payTypeLoaded.value = false
                    showNetworkError()
                }

                else -> {
                }
            }
        }
    }

    /**
     * Null data counts as loaded (true). A null or empty freePwdTexts, or an ERROR, sets the flag
     * false. A false flag blocks filling in the name and marketing text, but not the button.
     */
    private fun getMarketingPayTypeMessage(param: MarketingMessageParam) {
        recommendViewModel.queryMarketingMessage(param).observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    if (null == it.data) {
                        PayLogUtil.logWarnWithTag("PreBackQuickPayRecommendActivity", "data list is null")
                        recommendViewModel.marketingLoaded.value = true
                        return@observe
                    }
                    // Stored before the checks, so a later failure overwrites earlier texts with
                    // null.
                    recommendViewModel.markingTexts.value = it.data?.freePwdTexts
                    if (null == it.data?.freePwdTexts) {
                        PayLogUtil.logWarnWithTag("PreBackQuickPayRecommendActivity", "marketing quickpay text list is null")
                        recommendViewModel.marketingLoaded.value = false
                    } else if (it.data?.freePwdTexts?.size == 0) {
                        PayLogUtil.logWarnWithTag("PreBackQuickPayRecommendActivity", "marketing quickpay text list is empty")
                        recommendViewModel.marketingLoaded.value = false
                    } else {
                        recommendViewModel.marketingLoaded.value = true
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag("PreBackQuickPayRecommendActivity", "getMarketingPayTypeMessage error:${it.code} ${it.message}")
                    recommendViewModel.marketingLoaded.value = false
                }

                else -> {
                }
            }
        }
    }

    /**
     * Retry reloads using the extra captured when the listener was bound.
     */
    private fun bindAbnormalRetry(quickPayExtra: QuickPaySubscriptionExtra?) {
        abnormalView?.setOperateClickListener(object : AbnormalView.OperateClickListener {
            override fun onOperateClick() {
                refreshData(quickPayExtra)
            }
        })
    }

    /**
     * Taps within 1000 ms of each other are dropped. The pay type is chosen by the same rule as
     * btnStatusObserver: the recommended code, else the first supported one.
     */
    private fun bindClickObserver(quickPayExtra: QuickPaySubscriptionExtra?) {
        bindButton?.setOnClickListener(
            DebouncedClickListener(1000L) {
                val supportPayTypeList = recommendViewModel.supportPayments.value
                // 始终使用推荐支付方式
                val selectedPayType = supportPayTypeList?.let { supportPaymentList ->
                    findSupportPaymentByCode(
                        supportPaymentList,
                        recommendViewModel.productDesc.value?.ifEmpty { null }
                            ?: supportPaymentList.firstOrNull()?.paymentCode ?: ""
                    )
                }

                // Outside the China flavor, the package lookup is skipped and the flow starts at
                // once with the selected payment.
                if (!BizHelper.isFlavorChina()) {
                    quickPayProcessObserver.startOpenQuickPay(
                        this,
                        selectedPayType?.paymentCode ?: "",
                        selectedPayType?.let { JsonSerializer.toJson(it) } ?: "",
                        QuickPayScene.QUICK_PAY_RECOMMEND_SCENE,
                        onSignSuccess = { finishWithResult() }
                    )
                    return@DebouncedClickListener
                }

                // In the China flavor, the flow needs a non-empty result from
                // getPayTypeDisplayName. When it is empty, the tap only logs and returns. If no
                // payment was found, the raw recommended code is used for the lookup.
                val supportPackage = getSupportPackage(
                    quickPayExtra?.bizExt,
                    selectedPayType?.paymentCode ?: recommendViewModel.productDesc.value
                )
                if (supportPackage.isNullOrEmpty()) {
                    PayLogUtil.logErrorWithTag("PreBackQuickPayRecommendActivity", "supportPackage isNullOrEmpty")
                    return@DebouncedClickListener
                }
                // Written before serialization so the JSON carries channelAppPackage. This changes
                // the SupportPayment object inside recommendViewModel.supportPayments.
                selectedPayType?.channelAppPackage = supportPackage

                // Tracks the recommended code and token only when an extra was supplied.
                quickPayExtra?.let {
                    recommendViewModel.trackRecommendPayType(
                        it.bizExt.pkgNameByBusiness,
                        recommendViewModel.productDesc.value ?: "",
                        it.token ?: ""
                    )
                }
                quickPayProcessObserver.startOpenQuickPay(
                    this,
                    selectedPayType?.paymentCode ?: "",
                    selectedPayType?.let { JsonSerializer.toJson(it) } ?: "",
                    QuickPayScene.QUICK_PAY_RECOMMEND_SCENE,
                    onSignSuccess = { finishWithResult() }
                )
            }
        )
    }

    /**
     * When the shared flag is true, this opens the pay-type list page with its boolean argument
     * set to true and closes this page with RESULT_OK. LiveData gives a new observer its latest
     * value, so a flag already true when this is bound fires immediately.
     */
    private fun bindFingerProcessObserver(quickPayExtra: QuickPaySubscriptionExtra?) {
        quickPayShareViewModel.flag.observe(this) {
            if (true == it) {
                PayLogUtil.logInfo("gotoBindFinger#PreBackQuickPayPayTypeListActivity")
                PreBackQuickPayPayTypeListActivity.launch(
                    this,
                    quickPayExtra,
                    menuExtra,
                    true,
                    sceneType
                )
                finishWithResult()
            }
        }
    }

    /**
     * Set on the first bindActions call and never cleared, so later calls return without binding
     * again.
     */
    private var actionsBound = false

    /**
     * Only the first call adds observers and listeners; later calls from refreshData keep them.
     */
    private fun bindActions(quickPayExtra: QuickPaySubscriptionExtra?) {
        if (actionsBound) {
            return
        }
        actionsBound = true
        btnStatusObserver(quickPayExtra)
        bindClickObserver(quickPayExtra)
        bindFingerProcessObserver(quickPayExtra)
    }

    private fun initViews(savedInstanceState: Bundle?, quickPayExtra: QuickPaySubscriptionExtra?) {
        recommendPayTypeLayout = findViewById(R.id.recommend_paytype_layout)
        recommendPayTypeText = findViewById(R.id.opay_paysub_recommend_paytype)
        marketingText = findViewById(R.id.opay_paysub_sub_tv_marketing)
        quickPayDescText = findViewById(R.id.opay_paysub_quick_pay_desc)
        arrowView = findViewById(R.id.arrow)
        bindButton = findViewById(R.id.opay_paysub_bind_now)
        animView = findViewById(R.id.opay_paysub_recommend_animview)
        toolbar = findViewById(R.id.opay_libui_toolbar)
        abnormalView = findViewById(R.id.opay_paysub_recommend_abnormal_view)
        payTypeScrollView = findViewById(R.id.opay_paysub_paytypelist_scroll)
        loadingView = findViewById(R.id.opay_paysub_subscription_loading_view)
        enableRecommendLayout = findViewById(R.id.opay_paysub_enable_recommend_linear_layout)
        // Tells the percent-width layout whether this activity runs as a large-screen activity.
        enableRecommendLayout?.setIsParentChildHierarchy(
            UiHelper.isLargeScreenActivity(this)
        ) // 是否大屏幕
        // 启动动画
        if (savedInstanceState != null) {
            animView?.postDelayed({
                playRecommendAnimation()
            }, 300L)
        } else {
            playRecommendAnimation()
        }

        setQuickPayDesc()

        ButtonHelper(bindButton as COUIButton, 6)
        showSecureTip()

        // toolbar
        toolbar?.apply {
            // The menu is cleared here and filled later by setMenu. The back arrow, debounced at
            // 500 ms, finishes with RESULT_OK.
            title = context.getString(R.string.opay_paysub_enable_quick_pay)
            setIsTitleCenterStyle(false)
            menu.clear()
            navigationIcon = ContextCompat.getDrawable(this.context, R.drawable.coui_back_arrow)
            setNavigationOnClickListener(
                DebouncedClickListener(500L) {
                    finishWithResult()
                }
            )
        }

        val listView = findViewById<View>(R.id.opay_paysub_paytypelist_scroll)
        val divider = findViewById<View>(R.id.opay_libui_toolbar_line)
        // Ties the toolbar divider's visibility to the scroll position of the pay-type scroll
        // view.
        UiHelper.attachScrollVisibility(listView, divider)

        // Taps within 2000 ms of each other are dropped. The list page is started through
        // recommendListLauncher, so its RESULT_OK comes back and closes this page.
        recommendPayTypeLayout?.setOnClickListener(
            DebouncedClickListener(2000L) {
                recommendViewModel.eventIdClickRecommendPaytype(quickPayExtra?.bizExt?.processToken ?: "")

                // 跳转页面
                PreBackQuickPayRecommendPayTypeListActivity.launch(
                    this,
                    quickPayExtra,
                    menuExtra,
                    sceneType,
                    recommendListLauncher,
                    { overridePendingTransition(0, 0) }
                )
            }
        )

        // Page-show event, sent once per initViews call, so again when the activity is recreated.
        recommendViewModel.eventIdRecommendPageShow()
    }

    /**
     * Picks one of four Lottie assets, chosen by build flavor and by night mode.
     */
    private fun playRecommendAnimation() {
        animView?.apply {
            visibility = View.VISIBLE
            if (BizHelper.isFlavorChina()) {
                if (DarkModeHelper.isNightMode(context)) {
                    setAnimationFile(this, "anim/recommend_night.json")
                } else {
                    setAnimationFile(this, "anim/recommend.json")
                }
            } else {
                if (DarkModeHelper.isNightMode(context)) {
                    setAnimationFile(this, "anim/oversea_recommend_night.json")
                } else {
                    setAnimationFile(this, "anim/oversea_recommend.json")
                }
            }
        }
    }

    /**
     * Loops without end; onDestroy pauses and cancels it.
     */
    private fun setAnimationFile(view: LottieAnimationView, fileName: String) {
        view.apply {
            setAnimation(fileName)
            loop(true)
            playAnimation()
        }
    }

    /**
     * The order matters. The content view must exist before initViews. The extras and repository
     * must be set before loadPageData and setMenu read them. initViews must run before
     * loadPageData, whose showLoading needs the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_enable_recommend_activity)
        intent?.let {
            // The safe cast gives null instead of throwing when an extra is missing or has another
            // type.
            quickPayExtra = it.getSerializableExtra("extra_quick_pay_params") as? QuickPaySubscriptionExtra
            menuExtra = it.getSerializableExtra("extra_menu") as? MenuExtra
            sceneType = it.getStringExtra("extra_quick_pay_scene_type_params")
        }

        repository = quickPayViewModel.getQuickPayParams(this)

        initViews(savedInstanceState, quickPayExtra)
        loadPageData(quickPayExtra)
        bindActions(quickPayExtra)
        setMenu(quickPayExtra)
        bindAbnormalRetry(quickPayExtra)

        if (quickPayProcessObserver != null) {
            // Lets the process observer receive this activity's lifecycle events.
            lifecycle.addObserver(quickPayProcessObserver)
        }
        val decorView = window.decorView
        // Posted on the decor view, so the home-refresh broadcast goes out 200 ms after onCreate.
        decorView.postDelayed({
            RefreshHomeDataInfoObserver.sendRefreshBroadcast(this@PreBackQuickPayRecommendActivity)
        }, 200L)
    }

    /**
     * Stops the looping animation when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        animView?.apply {
            visibility = View.GONE
            pauseAnimation()
            cancelAnimation()
        }
    }

    companion object {
        /**
         * With a launcher, the result goes back to that launcher's callback. Without one, it is a
         * plain startActivity with no result. A null sceneType is stored as "".
         */
        fun launch(
            context: Activity,
            quickPayExtra: QuickPaySubscriptionExtra?,
            menuExtra: MenuExtra?,
            sceneType: String?,
            recommendListLauncher: ActivityResultLauncher<Intent>? = null
        ) {
            Intent(context, PreBackQuickPayRecommendActivity::class.java).apply {
                putExtra("extra_quick_pay_params", quickPayExtra)
                putExtra("extra_menu", menuExtra)
                putExtra("extra_quick_pay_scene_type_params", sceneType ?: "")
            }.apply {
                recommendListLauncher?.launch(this) ?: context.startActivity(this)
            }
        }
    }
}
