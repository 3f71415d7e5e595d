/*
 * Builds the payment settings screen from up to three stacked card lists. Each card is a
 * non-scrolling RecyclerView fed a SettingsItem list, and each item's click lambda routes to bank
 * management, pay-method binding, privacy and protocol pages, customer service, feedback, licenses
 * or update checks. Which items appear depends on whether the build is the China flavor, whether
 * the host is the platform SDK, and on the intent extras "settings_extra" and
 * "isExistBankPayTypes", which are read lazily. onCreate must create the CustomerService and build
 * the lists and adapters before initObservers runs. Remote configuration arrives through LiveData
 * observed against this activity, and most actions also upload an analytics event built from the
 * extra's bizExt.
 */
package com.oplus.pay.settings.ui

import app.aab.AabModeManager
import app.aab.AabUpdater
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.appinfo.AppInfo
import app.widget.DebouncedClickListener
import com.alibaba.android.arouter.facade.annotation.Route
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.gson.reflect.TypeToken
import com.oplus.pay.BuildConfig
import com.oplus.pay.R
import com.oplus.pay.aab.api.model.AabUpdateType
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.response.ContactInfo
import com.oplus.pay.config.model.response.FunctionProtocol
import com.oplus.pay.config.model.response.FunctionProtocolType
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.settings.CustomerService
import com.oplus.pay.settings.FeedbackLauncher
import com.oplus.pay.settings.PaySettingsFacade
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.settings.data.BindInfoType
import com.oplus.pay.settings.data.SettingType
import com.oplus.pay.settings.observer.PayTypeBindInfoObserver
import com.oplus.pay.settings.ui.adapter.SettingAdapter
import com.oplus.pay.settings.ui.manager.ManagerActivity
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.PaySubscriptionManager
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.ui.setting.QuickPaySettingScene
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import com.platform.usercenter.tech_support.visit.annotation.VisitPage
import com.platform.usercenter.trace.rumtime.AutoTrace
import env.check.adjustDialogWindow
import app.analytics.EventParams
import app.analytics.TradeCenterEvents
import json.GsonHolder
import app.log.reportFailure
import app.log.reportSuccess
import app.dialog2.PayDialogs
import app.dialog2.putRecombinePayId
import pay.callback.PayStatusListener
import com.alibaba.android.arouter.launcher.ARouter
import privacy.SettingsItem
import solvilin.SolviLinManager
import java.lang.ref.SoftReference
import java.lang.reflect.Type
import kotlin.LazyThreadSafetyMode

/**
 * 设置中心页面
 */
@Route(path = "/Settings/main")
@VisitPage(desc = "设置中心", pid = "main_setting")
open class SettingActivity : BaseActivity() {
    /**
     * Build version code as text; buildPrivacyUrl appends it as the payVersionCode query
     * parameter.
     */
    val kekePayVerCode: String by lazy { BuildConfig.VERSION_CODE.toString() }
    /**
     * Formatted version string, trimmed and shown as the content of the version item.
     */
    private val versionInfo: String by lazy {
        AppInfo.helper.getFormattedVersion(this)
    }
    /**
     * The three adapters are assigned when their card lists are built in initData; reading any of
     * them earlier throws because they are lateinit.
     */
    private lateinit var oneSettingAdapter: SettingAdapter
    private lateinit var twoSettingAdapter: SettingAdapter
    private lateinit var threeSettingAdapter: SettingAdapter
    /**
     * Launches ManagerActivity for bind management; its result callback does nothing, and the
     * page's slide-back on return is handled in onResume instead.
     */
    private lateinit var launcherPayManager: ActivityResultLauncher<Intent>
    /**
     * Backing lists for the three cards; items are appended in build order and the adapters
     * receive these same list objects.
     */
    private val oneCardList: MutableList<SettingsItem> = ArrayList()
    private val twoCardList: MutableList<SettingsItem> = ArrayList()
    private val threeCardList: MutableList<SettingsItem> = ArrayList()
    /**
     * Set by hideLayout when the page slides out for ManagerActivity, and cleared by whichever
     * onResume restore step plays the slide-back animation first.
     */
    private var needRestoreLayout: Boolean = false
    /**
     * False when the intent lacks the "isExistBankPayTypes" extra; gates the bank card management
     * item on the first card.
     */
    private val isExistBankPayType: Boolean by lazy {
        intent.getBooleanExtra(
                "isExistBankPayTypes", false
        )
    }
    /**
     * Null when the intent carries no "settings_extra" or it is not a SettingsExtra, in which case
     * every bizExt-based trace upload is skipped.
     */
    private val settingsExtra : SettingsExtra? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getSerializableExtra("settings_extra") as? SettingsExtra
    }
    private lateinit var mCustomerService: CustomerService

    private val isPlatformSdk: Boolean by lazy {
        BizHelper.isPlatformSdk()
    }

    /**
     * Created only outside the China flavor in initObservers; in the China flavor it stays null
     * and ManagerActivity receives a null bind info extra.
     */
    private var payTypeBindInfoObserver: PayTypeBindInfoObserver? = null
    /**
     * Holds a protocol index URL from observeProtocolConfig; its observer, registered only in the
     * China flavor, opens that page whenever a new value is set.
     */
    private val tokenData: MutableLiveData<String?> = MutableLiveData()
    /**
     * Built once on the first showLoadingDialog and reused afterwards; isInitialized checks guard
     * each access.
     */
    private lateinit var loadingDialog: AlertDialog
    /**
     * Lazy, so the updater starts only on first access from initObservers or checkUpdateClick; a
     * null result sends version checks to the software store path. processToken falls back to
     * empty, and the callback ignores both of its values.
     */
    private val aabUpdate: AabUpdater? by lazy {
        AabModeManager.startUpdate(
            this,
            settingsExtra?.bizExt?.processToken ?: "",
            SoftReference<(Int, String) -> Unit> { _, _ -> }
        )
    }

    /**
     * Subclasses can override this to inflate a different layout, which must still contain every
     * view id this class looks up.
     */
    open val layoutId: Int
        get() = R.layout.opay_ft_settings_activity_setting

    /**
     * Marketing mode needs marketing enabled for the bizExt, a non-China flavor and an mType other
     * than 0; a missing extra gives a null mType, which counts as not 0.
     */
    private fun isMarketingMode(): Boolean {
        return MarketingManager.isMarketingEnabled(settingsExtra?.bizExt) &&
            !BizHelper.isFlavorChina() && settingsExtra?.mType != 0
    }

    /**
     * Orientation changes are allowed only outside marketing mode.
     */
    override fun canChangeOrientation() = !isMarketingMode()

    override fun finish() {
        super.finish()
        // Across-screen presentation closes with no animation; any other screen type, including a
        // missing extra, uses the slide-out pair.
        if (settingsExtra?.bizExt?.screenType != ScreenType.ACROSSSCREEN.type) {
            overridePendingTransition(
                R.anim.opay_lib_ui_close_slide_enter,
                R.anim.opay_lib_ui_close_slide_exit
            )
        } else {
            overridePendingTransition(
                0,
                0
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initData, since updateContactInfo reads the tel and email content from
        // this service.
        mCustomerService = CustomerService(this, isMarketingMode())
        // The open animation plays only on a fresh launch, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(
                R.anim.opay_lib_ui_open_slide_enter,
                R.anim.opay_lib_ui_open_slide_exit
            )
        }
        setContentView(layoutId)
        // Fragment setup, toolbar and lists all need the content view just set; initData precedes
        // initObservers because the non-China observer takes oneSettingAdapter.
        initQuickPayFragment()
        showNoticeIfNeeded()
        initToolbar()
        initData()
        initObservers()
        UiHelper.attachScrollVisibility(
            findViewById<View>(R.id.setting_nestedscrollview),
            findViewById<View>(R.id.divider_line)
        )
    }

    /**
     * In the China flavor, places the quick pay setting fragment into its container, reusing one
     * restored under the same tag after recreation; no fragment is created when the extra or its
     * bizExt is absent.
     */
    private fun initQuickPayFragment() {
        if (!BizHelper.isFlavorChina()) {
            return
        }
        val intent = intent.getSerializableExtra("settings_extra") as? SettingsExtra
        var settingFragment: Fragment? =
            supportFragmentManager.findFragmentByTag("QuickPaySettingInfoFragment")
        settingFragment = settingFragment ?: intent?.let {
            it.bizExt?.let { bizExt ->
                PaySubscriptionManager.createFragment(
                    this,
                    bizExt,
                    it.token,
                    QuickPaySettingScene.PAY_SETTING_SCENE.value
                )
            }
        }
        settingFragment?.let {
            // Replacing under the same tag keeps a single instance in the container, and making it
            // the primary navigation fragment lets it handle back navigation first.
            supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container_setting,
                it, "QuickPaySettingInfoFragment"
            ).setPrimaryNavigationFragment(it).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Both restore steps check needRestoreLayout and the first clears it when it animates, so
        // the slide-back plays at most once per resume. For example, in a non-China, non-marketing
        // build the first plays and clears, and the second sees false.
        restoreLayoutOnResume()
        restoreLayoutIfNeeded()
    }

    private fun showNoticeIfNeeded() {
        // System bar styling is applied only outside marketing mode: inset adaptation under
        // full-screen gestures, the status bar style otherwise.
        if (!isMarketingMode()) {
            if (WindowInsetsUtil.isFullScreenGesture(this)) {
                WindowInsetsUtil.adaptSystemBars(this)
            } else {
                StatusBarUtil.applyStatusBarStyle(this)
            }
        }
    }

    /**
     * Asks the config service for a single protocol category for the current country. On success
     * the cached protocol is read back with an empty key and its index URL is posted to tokenData,
     * which opens it. Each call adds a new observer tied to this activity's lifecycle.
     */
    private fun observeProtocolConfig(requestProtocol: String) {
        val countryCode = settingsExtra?.bizExt?.countryCode ?: ""
        val categoryList: List<String> = arrayListOf<String>().also {
            it.add(requestProtocol)
        }
        val configLiveData =
            ConfigHelper.queryFunctionProtocol(
                CategoryNameParam(
                    countryCode, "", categoryList, true
                )
            )

        configLiveData.observe(this) { resource ->
            if (resource.status == Status.SUCCESS) {
                tokenData.value = ConfigHelper.getFunctionProtocol(requestProtocol, "")?.indexUrl
            }
        }
    }

    private fun initData() {
        initContactAndCards()
        registerForActivityResult(StartActivityForResult()) {
            callCustomerTel()
        }

        registerForActivityResult(StartActivityForResult()) {
            callCustomerEmail()
        }
        launcherPayManager =
            registerForActivityResult(StartActivityForResult()) {
            }

        // Traces the settings page display only when bizExt is available.
        settingsExtra?.bizExt?.let {
            AutoTrace.get().upload(
                EventParams.settingShowEvent(
                    it.countryCode,
                    it.source,
                    it.partnerOrder,
                    it.processToken,
                    it.partnerCode
                )
            )
        }
    }

    /**
     * The China flavor only listens for protocol URLs and returns. Other flavors attach the bind
     * info observer, which receives oneCardList and oneSettingAdapter, plus the AAB updater when
     * one exists, both following this activity's lifecycle.
     */
    private fun initObservers() {
        if (BizHelper.isFlavorChina()) {
            tokenData.observe(this) { token ->
                PaySettingsFacade.openCountryPage(
                    this@SettingActivity, token, settingsExtra?.bizExt?.countryCode ?: ""
                )
            }
            return
        }
        val observer =
            PayTypeBindInfoObserver(SoftReference(this), settingsExtra, oneCardList, oneSettingAdapter)
        payTypeBindInfoObserver = observer
        lifecycle.addObserver(observer)
        aabUpdate?.let { lifecycle.addObserver(it) }
    }

    private fun initContactAndCards() {
        val contactInfo = ConfigHelper.getContactInfo()
        PayLogUtil.logInfoWithTag(TAG, "contactInfo = $contactInfo")
        // The China flavor flag is passed as loginStatus, so true selects the China item sets in
        // all three builders.
        refreshCardLists(BizHelper.isFlavorChina())
        updateContactInfo(contactInfo)
    }

    /**
     * Order matters: the one and two lists must exist before updateContactInfo, which reads their
     * adapters.
     */
    private fun refreshCardLists(loginStatus: Boolean) {
        initOneCardList(loginStatus)
        initTwoCardList(loginStatus)
        initThreeCardList(loginStatus)
    }

    /**
     * With true, the list holds bank card management (only when the bank pay type extra is set)
     * followed by help and service. With false, it holds the pay-free, bank and operator binding
     * items in that order.
     */
    private fun initOneCardList(loginStatus: Boolean) {
        if (loginStatus && isExistBankPayType) {
            addBankPayItem()
        }
        if (!loginStatus) {
            addPayFreeItem()
            addBankItem()
            addOperatorItem()
        }
        if (loginStatus) {
            addHelpAndServiceItem()
        }
        val recyclerView = findViewById<COUIPercentWidthRecyclerView>(R.id.set_list_one)
        // Shared setup: parent-child hierarchy on large screens, common RecyclerView config, and
        // disabled scrolling so the outer NestedScrollView scrolls the cards.
        recyclerView.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))
        UiHelper.setupRecyclerView(recyclerView)
        UiHelper.disableScroll(recyclerView)
        val adapter = SettingAdapter()
        adapter.submitList(oneCardList)
        oneSettingAdapter = adapter
        recyclerView.adapter = adapter
    }

    private fun addBankPayItem() {
        oneCardList.add(
            SettingsItem(resources?.getString(R.string.bank_card_mng), SettingType.BANK, click = {
                navigateToBank()
            })
        )
    }

    private fun addPayFreeItem() {
        oneCardList.add(
            SettingsItem(
                resources?.getString(R.string.renew_protocol_hint1),
                SettingType.PAY_FREE_PAY,
                click = {
                    onPaySettingItemClick(SettingType.PAY_FREE_PAY)
                })
        )
    }

    private fun addBankItem() {
        oneCardList.add(
            SettingsItem(resources?.getString(R.string.setting_item_bank), SettingType.BANK, click = {
                onPaySettingItemClick(SettingType.BANK)
            })
        )
    }

    private fun addOperatorItem() {
        oneCardList.add(
            SettingsItem(
                resources?.getString(R.string.setting_item_operator), SettingType.OPERATOR, click = {
                    onPaySettingItemClick(SettingType.OPERATOR)
                })
        )
    }

    private fun addHelpAndServiceItem() {
        oneCardList.add(
            SettingsItem(resources?.getString(R.string.help_and_service), SettingType.FEEDBACK, click = {
                checkAccountLogin()
            })
        )
    }

    /**
     * Opens feedback directly when the extra already has a token. Otherwise it reads a token from
     * AssetsHelper: a non-empty one is stored in the extra and feedback opens, while an empty one
     * starts the summary flow and, on success, this method runs again to re-read the token.
     */
    private fun checkAccountLogin() {
        if (TextUtils.isEmpty(settingsExtra?.token)) {
            AssetsHelper.getAssetsText(this).observe(this) { token ->
                if (!TextUtils.isEmpty(token)) {
                    // Writing the token into settingsExtra makes later calls take the direct
                    // branch.
                    settingsExtra?.token = token ?: ""
                    openSettingsInfo()
                } else {
                    AssetsHelper.getAssetsSummary(this).observe(this) { loginSuccess ->
                        if (loginSuccess?.status == Status.SUCCESS) {
                            checkAccountLogin()
                        }
                    }
                }
            }
        } else {
            openSettingsInfo()
        }
    }

    /**
     * With true, and outside the platform SDK, the card holds the info collection, third-party
     * share and privacy items. With false, it holds service tel (skipped on no-telephony devices),
     * email, feedback and, outside the SDK, version and license.
     */
    private fun initTwoCardList(loginStatus: Boolean) {
        if (loginStatus) {
            if (!isPlatformSdk) {
                addInfoCollectListItem()
                addThirdPartyShareListItem()
                addPrivacyItem()
            }
        } else {
            addServiceTelItem()
            addServiceEmailItem()
            addFeedbackItem()
            if (!isPlatformSdk) {
                addVersionItem(twoCardList)
                addLicenseItem(twoCardList)
            }
        }
        val recyclerView = findViewById<COUIPercentWidthRecyclerView>(R.id.set_list_two)
        recyclerView.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))
        UiHelper.setupRecyclerView(recyclerView)
        UiHelper.disableScroll(recyclerView)
        val adapter = SettingAdapter()
        adapter.submitList(twoCardList)
        twoSettingAdapter = adapter
        recyclerView.adapter = adapter
    }

    /**
     * Opens the privacy URL list entry at index 1 on click; the URL list is read once, when the
     * item is built.
     */
    private fun addInfoCollectListItem() {
        val envProvider = PaySettingsFacade.getEnvProvider()
        val privacyUrls = envProvider?.getPrivacyUrls()
        twoCardList.add(
            SettingsItem(
                resources?.getString(R.string.setting_personal_phone_info_collect_list),
                SettingType.INFOLIST,
                click = { openPrivacyUrl(privacyUrls, 1) })
        )
    }

    private fun addThirdPartyShareListItem() {
        twoCardList.add(
            SettingsItem(
                resources?.getString(R.string.setting_third_part_share_info_show_policy),
                SettingType.THIRDLIST,
                click = {
                    observeProtocolConfig(FunctionProtocolType.THIRD_PARTY_SHARE_LIST.type)
                })
        )
    }

    private fun addPrivacyItem() {
        twoCardList.add(
            SettingsItem(resources?.getString(R.string.setting_privacy_entrance),
                SettingType.PRIVACY,
                click = {
                    openPrivacyTerm()
                })
        )
    }

    private fun addServiceTelItem() {
        if (!DeviceInfoHelper.isNoTelephonyDevice()) {
            twoCardList.add(
                SettingsItem(resources?.getString(R.string.service_tel),
                    SettingType.SERVICETEL,
                    click = { callCustomerTel() })
            )
        }
    }

    private fun addServiceEmailItem() {
        twoCardList.add(
            SettingsItem(resources?.getString(R.string.service_email),
                SettingType.SERVICEEMAIL,
                click = { onServiceEmailClick() })
        )
    }

    private fun addFeedbackItem() {
        twoCardList.add(
            SettingsItem(resources?.getString(R.string.feedback), SettingType.FEEDBACK, click = {
                openSettingsInfo()
            })
        )
    }

    /**
     * Shared by the two and three cards, since the version row sits on a different card per
     * flavor.
     */
    private fun addVersionItem(cardList: MutableList<SettingsItem>) {
        val versionTitle = resources?.getString(R.string.version)
        val updateText = resources?.getString(R.string.upgrade_update_immediate)
        cardList.add(
            SettingsItem(versionTitle,
                SettingType.VERSION,
                content = versionInfo.trim(),
                updata = updateText,
                click = {
                    checkUpdateClick(settingsExtra)
                })
        )
    }

    private fun addLicenseItem(cardList: MutableList<SettingsItem>) {
        cardList.add(
            SettingsItem(
                resources?.getString(R.string.open_license), SettingType.LICENSE, click = {
                    openLicense()
                })
        )
    }

    /**
     * With true, and outside the SDK, version and license go here. With false, outside the SDK,
     * the oversea privacy policy item is added from cache or fetched. The list is made visible
     * either way, even when empty.
     */
    private fun initThreeCardList(loginStatus: Boolean) {
        if (loginStatus) {
            if (!isPlatformSdk) {
                addVersionItem(threeCardList)
                addLicenseItem(threeCardList)
            }
        } else if (!isPlatformSdk) {
            updateThreeCardListData()
        }
        val recyclerView = findViewById<COUIPercentWidthRecyclerView>(R.id.set_list_three)
        recyclerView.setIsParentChildHierarchy(UiHelper.isLargeScreenActivity(this))
        recyclerView.visibility = View.VISIBLE
        UiHelper.setupRecyclerView(recyclerView)
        UiHelper.disableScroll(recyclerView)
        val adapter = SettingAdapter()
        adapter.submitList(threeCardList)
        threeSettingAdapter = adapter
        recyclerView.adapter = adapter
    }

    /**
     * With isRefresh false, a cached protocol with an index URL adds the item at once; otherwise
     * the protocol is requested. The request's success calls back with isRefresh true, which adds
     * the item and notifies the adapter, or does nothing if the URL is still empty. So at most one
     * request is issued per page build.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun updateThreeCardListData(isRefresh: Boolean = false) {
        val configKey = getConfigKey()
        val functionProtocol = ConfigHelper.getFunctionProtocol(
            FunctionProtocolType.FP_OS_PRIVACY_POLICY.type, configKey
        )
        PayLogUtil.logDebug(
            "updateThreeCardListData:functionProtocol:${functionProtocol?.let { GsonHolder.toJson(it) }}"
        )
        // isNullOrEmpty on a null protocol yields true, so a missing protocol also counts as
        // empty.
        if (!functionProtocol?.indexUrl.isNullOrEmpty()) {
            threeCardList.add(
                SettingsItem(
                    resources?.getString(R.string.setting_personal_protect_info_policy),
                    SettingType.OVERSEA_PRIVACY,
                    click = {
                        openFunctionProtocol(functionProtocol)
                    })
            )
            if (isRefresh) {
                threeSettingAdapter.notifyDataSetChanged()
            }
        } else if (!isRefresh) {
            requestFunctionProtocol()
        }
    }

    /**
     * 用配置中的客服电话、邮箱刷新对应列表项
     */
    private fun updateContactInfo(contactInfo: ContactInfo?) {
        // In the China flavor the one card is scanned, but the builders add tel and email items
        // only to the two card, so both indexes stay -1 and the list is only resubmitted.
        val cardList = if (BizHelper.isFlavorChina()) oneCardList else twoCardList
        val adapter = if (BizHelper.isFlavorChina()) oneSettingAdapter else twoSettingAdapter
        var telIndex = -1
        var emailIndex = -1
        // The last matching item of each type wins; with a list of feedback, tel, email the
        // indexes end as 1 and 2.
        for (item in cardList) {
            if (item.type == SettingType.SERVICETEL) {
                telIndex = cardList.indexOf(item)
            }
            if (item.type == SettingType.SERVICEEMAIL) {
                emailIndex = cardList.indexOf(item)
            }
        }
        if (telIndex != -1) {
            val item = cardList[telIndex]
            val telContent = mCustomerService.telContent
            // copy keeps the click handler and type; the configured phone number replaces the
            // title when present, and the content always comes from CustomerService.
            cardList[telIndex] = item.copy(
                title = contactInfo?.serviceTel ?: cardList[telIndex].title,
                content = telContent
            )
        }
        if (emailIndex != -1) {
            val item = cardList[emailIndex]
            val emailContent = mCustomerService.emailContent
            cardList[emailIndex] = item.copy(
                title = contactInfo?.serviceEmail ?: cardList[emailIndex].title,
                content = emailContent
            )
        }
        // The same list object is submitted again, so notifyDataSetChanged is what makes the
        // adapter redraw the replaced items.
        adapter.submitList(cardList)
        adapter.notifyDataSetChanged()
    }

    private fun initToolbar() {
        val toolbar = findViewById<COUIToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            title = getString(R.string.permission_setting)
            setDisplayHomeAsUpEnabled(true)
        }

        // The debounced listener ignores repeated taps within 500 ms, so rapid taps do not call
        // finish more than once.
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) { finish() })

        if (isMarketingMode()) {
            UiHelper.attachScrollVisibility(
                findViewById<NestedScrollView>(R.id.setting_nestedscrollview),
                findViewById<View>(R.id.divider_line)
            )
        }
    }

    /**
     * Runs only outside the China flavor and the platform SDK. Queries the oversea privacy policy
     * category under the same partner, country and currency key that getConfigKey builds for the
     * cache lookup.
     */
    private fun requestFunctionProtocol() {
        if (!BizHelper.isFlavorChina() &&
            !isPlatformSdk
        ) {
            val configKey = ConfigHelper.buildFPCacheKey(
                settingsExtra?.bizExt?.partnerCode ?: "",
                settingsExtra?.bizExt?.countryCode ?: "",
                settingsExtra?.bizExt?.currency ?: ""
            )
            val countryCode = settingsExtra?.bizExt?.countryCode ?: ""
            val configLiveData = ConfigHelper.queryFunctionProtocol(
                CategoryNameParam(
                    countryCode,
                    configKey,
                    arrayListOf<String>().also {
                        it.add(FunctionProtocolType.FP_OS_PRIVACY_POLICY.type)
                    })
            )
            configLiveData.observe(
                this
            ) { result ->
                when (result.status) {
                    // Other statuses, including loading and error, leave the card unchanged.
                    Status.SUCCESS -> {
                        updateThreeCardListData(true)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * 是否走软件商店更新：配置开启且不支持 AAB 时为 true
     */
    private fun isSoftwareUpdateNeeded(): Boolean {
        // The software store path needs updateType "1" and softwareStoreUpdateSwitch "Y" in the
        // country's biz config, and no available AAB provider. For example, "1", "Y" and no
        // provider give true; any other value, or an available provider, gives false.
        val config = ConfigHelper.getBizConfig(
            ConfigHelper.buildCacheKey("", settingsExtra?.bizExt?.countryCode ?: "", ""))
        val needUpdate = "1" == config?.autoUpdateInfo?.updateType &&
            config?.softwareStoreUpdateSwitch == "Y"
        val checkSupport = AabModeManager.isProviderAvailable()
        PayLogUtil.logInfoWithTag(
                "SplashUseCase",
                "getVizConfig#" +
                " needUpdate:${config?.softwareStoreUpdateSwitch}" +
                "  checkSupport:$needUpdate" +
                " supportAab:$checkSupport")
        return needUpdate && !checkSupport
    }

    /**
     * Shows a loading dialog, then waits for a string result from SolviLinManager bound to this
     * activity; the result dismisses the dialog and is traced. When the store path is not needed,
     * a no-new-version toast is shown instead.
     */
    private fun checkUpdate(
        activity: SoftReference<SettingActivity>?, settingsExtra: SettingsExtra?
    ) {
        if (isSoftwareUpdateNeeded()) {
            // The dialog is reached through a SoftReference, so these calls are skipped once the
            // referenced activity has been cleared.
            activity?.get()?.showLoadingDialog()

            SolviLinManager.observeStringResource(
                this, { resource: Resource<String> ->
                    activity?.get()?.dismissLoadingDialog()
                    activity?.get()?.uploadUpdateResultTrace(resource, settingsExtra)
                }, true
            )
        } else {
            ToastUtil.showToast(R.string.upgrade_check_update_no_verion)
        }
    }

    /**
     * The whole Resource is traced as its string form; an empty prePayToken sets the flag to "0",
     * any other value to "1".
     */
    private fun uploadUpdateResultTrace(
        result: Resource<String>, settingsExtra: SettingsExtra?
    ) {
        settingsExtra?.bizExt?.let {
            AutoTrace.get().upload(
                EventParams.versionUpdateResultEvent(
                    it.processToken,
                    it.partnerOrder,
                    it.partnerCode,
                    it.countryCode,
                    it.currency ?: "",
                    it.actualAmount,
                    it.source,
                    it.pkgNameByBusiness,
                    it.productName ?: "",
                    "",
                    it.isLogin,
                    it.screenType,
                    it.prePayToken ?: "",
                    if (TextUtils.isEmpty(it.prePayToken)) "0" else "1",
                    it.defaultPayType,
                    "$result"
                )
            )
        }
    }

    private fun showLoadingDialog() {
        if (!::loadingDialog.isInitialized) {
            loadingDialog = PayDialogs.createProgressDialog(this)
            loadingDialog.setCanceledOnTouchOutside(false)
        }
        // Cancelling the dialog, for example with back, dismisses it; outside taps do not.
        loadingDialog.setOnCancelListener { it.dismiss() }
        loadingDialog.show()
        // The window adjustment is applied after show.
        loadingDialog.adjustDialogWindow()
    }

    private fun dismissLoadingDialog() {
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    /**
     * Dismissing on stop keeps a loading dialog from staying up once the page is no longer
     * visible; a later update callback then finds nothing showing to dismiss.
     */
    override fun onStop() {
        super.onStop()
        dismissLoadingDialog()
    }

    private fun openPrivacyTerm() {
        val bundle = Bundle()
        bundle.putString(
            "key_countryCode", settingsExtra?.bizExt?.countryCode
        )
        PrivacyTermActivity.start(this, bundle.putRecombinePayId(getPayId()))
    }

    /**
     * Prefers the AAB updater with a flexible update: the loading dialog stays until the updater
     * reports, and a toast appears only when no newer version exists. Without an updater it falls
     * back to checkUpdate. The click is traced in both cases.
     */
    private fun checkUpdateClick(settingsExtra: SettingsExtra?) {
        val aabUpdater = aabUpdate
        if (aabUpdater != null) {
            showLoadingDialog()
            aabUpdater.requestUpdate(
                this, AabUpdateType.FLEXIBLE, SoftReference<(Boolean) -> Unit> { hasNewVersion ->
                    dismissLoadingDialog()
                    if (!hasNewVersion) {
                        ToastUtil.showToast(R.string.upgrade_check_update_no_verion)
                    }
                }
            )

        } else {
            checkUpdate(SoftReference(this), this.settingsExtra)
        }

        settingsExtra?.let {
            it.bizExt?.let {
                AutoTrace.get().upload(
                    EventParams.checkUpdateDialogEvent(
                        "event_id_version_update_click",
                        it.processToken,
                        it.partnerOrder,
                        it.partnerCode,
                        it.countryCode,
                        it.currency ?: "",
                        it.actualAmount,
                        it.source,
                        it.pkgNameByBusiness,
                        it.productName ?: "",
                        "",
                        it.isLogin,
                        it.screenType,
                        it.prePayToken ?: "",
                        if (TextUtils.isEmpty(it.prePayToken)) "0" else "1",
                        it.defaultPayType
                    )
                )
            }
        }
    }

    private fun openPrivacyUrl(list: List<String>?, position: Int) {
        val indexUrl = list?.get(position)
        PaySettingsFacade.openCountryPage(
            this@SettingActivity, indexUrl, settingsExtra?.bizExt?.countryCode ?: ""
        )
    }

    /**
     * Opens feedback for the current region with a slide animation, traces the help click and then
     * starts the feedback log report.
     */
    private fun openSettingsInfo() {
        FeedbackLauncher.getInstance(PhoneSystemHelper.currentRegion)
            .openFeedback(this, isMarketingMode(), settingsExtra?.token, settingsExtra?.bizExt?.processToken)
        overridePendingTransition(
            R.anim.coui_open_slide_enter,
            R.anim.coui_open_slide_exit
        )
        settingsExtra?.bizExt?.let {
            AutoTrace.get().upload(
                EventParams.serviceHelpClickEvent(
                    it.countryCode,
                    it.source,
                    it.partnerOrder,
                    it.processToken,
                    it.partnerCode
                )
            )
        }
        showFeedback()
    }

    /**
     * 客服电话
     */
    private fun callCustomerTel() {
        mCustomerService.onServiceClick()

        settingsExtra?.bizExt?.let {
            AutoTrace.get().upload(
                EventParams.servicePhoneClickEvent(
                    it.countryCode,
                    it.source,
                    it.partnerOrder,
                    it.processToken,
                    it.partnerCode
                )
            )
        }
    }

    private fun onServiceEmailClick() {
        callCustomerEmail()
    }

    /**
     * 客服邮箱
     */
    private fun callCustomerEmail() {
        mCustomerService.onEmailClick()

        settingsExtra?.bizExt?.let {
            AutoTrace.get().upload(
                EventParams.serviceEmailClickEvent(
                    it.countryCode,
                    it.source,
                    it.partnerOrder,
                    it.processToken,
                    it.partnerCode
                )
            )
        }
    }

    /**
     * Traces the click first, then opens the matching bind list.
     */
    private fun onPaySettingItemClick(type: SettingType) {
        settingsExtra?.bizExt?.let {
            AutoTrace.get().upload(
                EventParams.settingPayManagerClickEvent(
                    it.processToken,
                    it.countryCode,
                    it.source,
                    it.partnerOrder,
                    it.partnerCode
                )
            )
        }
        openBindList(type)
    }

    /**
     * 支付设置项点击
     */
    private fun openBindList(type: SettingType) {
        // Types other than pay-free, bank and operator map to an empty bind type.
        val jumpType = when (type) {
            SettingType.PAY_FREE_PAY -> BindInfoType.PAY_FREE_PAY.value
            SettingType.BANK -> BindInfoType.BANK.value
            SettingType.OPERATOR -> BindInfoType.OPERATOR.value
            else -> ""
        }
        val isPayFreePay: Boolean = jumpType == BindInfoType.PAY_FREE_PAY.value

        if (isPayFreePay) {
            settingsExtra?.also {
                GsonHolder.toJson(it)?.let { settingExtra ->
                    val type: Type =
                        object : TypeToken<SubscriptionExtra?>() {}.type
                    try {
                        GsonHolder.gson().fromJson<SubscriptionExtra>(settingExtra, type)
                    } catch (e: Exception) {
                        PayLogUtil.logError(e.message)
                    }
                }
            }


            // An empty or missing content on the pay-free item opens the recommend scene;
            // non-empty content opens the pay type list scene.
            val payFreeItem = oneCardList.firstOrNull { it.type == SettingType.PAY_FREE_PAY }
            val scene = if(TextUtils.isEmpty(payFreeItem?.content)){
                QuickPayScene.QUICK_PAY_RECOMMEND_SCENE
            } else {
                QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE
            }

            PaySubscriptionManager.launchQuickPay(
                this,
                settingsExtra?.bizExt?.countryCode ?: "",
                scene.value
            )

            return
        }


        // ManagerActivity receives the bind type, the country, the full settings extra and
        // whatever payTypeBindInfoObserver.getUserBindPayInfo returns, or null when there is no
        // observer.
        val bundle = Bundle()
        bundle.putString("extra_bind_type", jumpType)
        bundle.putString(
            "extra_country_code",
            settingsExtra?.bizExt?.countryCode ?: ""
        )
        bundle.putSerializable(
            "settings_extra",
            settingsExtra
        )
        bundle.putSerializable(
            "extra_bind_info", payTypeBindInfoObserver?.getUserBindPayInfo()
        )
        val intent = Intent(this, ManagerActivity::class.java)
            .putRecombinePayId(getPayId())
            .putExtras(bundle)
        launcherPayManager.launch(intent)
        // Outside marketing mode the page slides out, and onResume slides it back when
        // ManagerActivity returns.
        if (!isMarketingMode()) {
            hideLayout()
        }
    }

    /**
     * Bank Card管理
     */
    private fun navigateToBank() {
        // The raw intent extra is forwarded under "extra_params" to the bank route, together with
        // the pay id.
        val bundle = Bundle()
        bundle.putSerializable(
            "extra_params", intent.getSerializableExtra("settings_extra")
        )
        ARouter.getInstance().build("/Bank/main").with(bundle.putRecombinePayId(getPayId())).navigation(this)

        settingsExtra?.bizExt?.let {
            AutoTrace.get().upload(
                EventParams.myBankCardClickEvent(
                    it.countryCode,
                    it.source,
                    it.partnerOrder,
                    it.processToken,
                    it.partnerCode
                )
            )
        }
    }

    /**
     * 上报反馈日志
     */
    private fun showFeedback() {
        // The listener turns both report outcomes into traces. onMessage records status -100 as
        // failed, and onStatusChanged records the given code and report id as success; each is
        // tagged SDK or APP.
        val isSdk = BizHelper.isPlatformSdk()
        val reportTag = if (isSdk) "SDK" else "APP"
        val statusListener: PayStatusListener = object : PayStatusListener {
            override fun onMessage(errorMsg: String?) {
                PayLogUtil.logInfoWithTag(
                    "feedBackReportUpload", "onReporterFailed reason=$errorMsg"
                )
                uploadFeedbackTrace(-100, errorMsg, "", reportTag, "failed")
            }

            override fun onStatusChanged(
                statusCode: Int,
                message: String?,
                reportId: String?,
            ) {
                PayLogUtil.logInfoWithTag(
                    "feedBackReportUpload", "onReporterSuccess statusCode=$statusCode message=$message"
                )
                uploadFeedbackTrace(statusCode, message, reportId, reportTag, "success")
            }
        }
        // The listener is held only through a SoftReference passed to the report call, and isSdk
        // chooses which report call receives it.
        val reference = SoftReference(statusListener)
        if (isSdk) {
            PayLogUtil.reportSuccess("feedback", reference)
        } else {
            PayLogUtil.reportFailure("feedback", reference)
        }
    }

    private fun uploadFeedbackTrace(
        statusCode: Int,
        message: String?,
        reportId: String?,
        reportTag: String?,
        result: String?
    ) {
        settingsExtra?.bizExt?.let {
            AutoTrace.get().upload(
                EventParams.activeUploadLogEvent(
                    it.processToken,
                    it.partnerOrder,
                    statusCode.toString(),
                    message.orEmpty(),
                    reportId.orEmpty(),
                    result.orEmpty(),
                    reportTag.orEmpty()
                )
            )
        }
    }

    /**
     * Restores only in non-China, non-marketing builds; restoreLayoutIfNeeded covers the remaining
     * case without the flavor check.
     */
    private fun restoreLayoutOnResume() {
        if (needRestoreLayout && !BizHelper.isFlavorChina() && !isMarketingMode()) {
            UiHelper.playCloseSlideAnimation(this, findViewById<LinearLayout>(R.id.rootView))
            needRestoreLayout = false
        }
    }

    private fun restoreLayoutIfNeeded() {
        if (needRestoreLayout &&
            !isMarketingMode()) {
            UiHelper.playCloseSlideAnimation(this, findViewById<LinearLayout>(R.id.rootView))
            needRestoreLayout = false
        }
    }

    /**
     * Only non-China flavors slide out and set the restore flag, so in the China flavor neither
     * restore step animates.
     */
    private fun hideLayout() {
        if (!BizHelper.isFlavorChina()) {
            UiHelper.playOpenSlideAnimation(this, findViewById<LinearLayout>(R.id.rootView))
            needRestoreLayout = true
        }
    }

    private fun openLicense() {
        OpenLicenseActivity.start(this, settingsExtra)
        settingsExtra?.bizExt?.let {
            AutoTrace.get().upload(
                EventParams.openLicenseClickEvent(
                    it.countryCode,
                    it.source,
                    it.partnerOrder,
                    it.processToken,
                    it.partnerCode
                )
            )
        }
    }

    /**
     * Builds the localized URL, opens it for the country and uploads a trade center event with the
     * protocol's content version, using empty strings for missing bizExt fields.
     */
    private fun openFunctionProtocol(protocol: FunctionProtocol?) {
        val indexUrl = buildPrivacyUrl(protocol?.indexUrl, protocol?.contentVersion)
        PayLogUtil.logDebugWithTag(TAG, "indexUrl:$indexUrl")
        PaySettingsFacade.openCountryPage(this, indexUrl, settingsExtra?.bizExt?.countryCode ?: "")
        AutoTrace.get().upload(
            TradeCenterEvents.tradeCenterCtaRuleParams(
                "",
                settingsExtra?.bizExt?.source ?: "",
                settingsExtra?.bizExt?.partnerOrder ?: "",
                settingsExtra?.bizExt?.processToken ?: "",
                settingsExtra?.bizExt?.partnerCode ?: "",
                settingsExtra?.bizExt?.countryCode ?: "",
                settingsExtra?.bizExt?.screenType ?: "",
                "",
                settingsExtra?.bizExt?.appPackage ?: "",
                protocol?.contentVersion ?: "",
                "2"
            )
        )
    }

    /**
     * 替换地址中的语言占位符并拼接版本、订单等参数
     */
    private fun buildPrivacyUrl(url: String?, ctaVersion: String?): String? {
        // Returns null when settingsExtra is missing.
        var privacyUrl: String? = null
        val language = DeviceLanguageCache.getCachedLanguage(this)
        // Replaces the "{0}" placeholder with the cached device language; a null url leaves
        // indexUrl null.
        val indexUrl = url?.replace("{0}", language)
        settingsExtra?.let {
            val fullUrl = indexUrl + "?payVersionCode=" + kekePayVerCode +
                "&partnerCode=" + it.bizExt.partnerCode +
                "&partnerOrder=" + it.bizExt.partnerOrder +
                "&cta_version=" + ctaVersion + "&enter_type=2"
            // The parameterized URL is used only if it contains "http" somewhere; otherwise the
            // bare localized URL is returned. For example, a template containing "{0}" becomes the
            // language-filled URL followed by payVersionCode, partnerCode, partnerOrder,
            // cta_version and enter_type=2.
            privacyUrl = if (fullUrl.indexOf("http") == -1) indexUrl else fullUrl
        }
        return privacyUrl
    }

    /**
     * Cache key for the oversea privacy policy, built from partner, country and currency with
     * empty strings for missing values; it matches the key requestFunctionProtocol builds.
     */
    private fun getConfigKey(): String {
        return ConfigHelper.buildFPCacheKey(
            settingsExtra?.bizExt?.partnerCode ?: "",
            settingsExtra?.bizExt?.countryCode ?: "",
            settingsExtra?.bizExt?.currency ?: ""
        )
    }

    companion object {
        /**
         * Log tag for the contact info and protocol URL messages.
         */
        private const val TAG = "SettingsActivity"
    }
}
