/*
 * Builds toolbar menus for the subscription screens and handles their clicks. loadMenuList fetches
 * the menu tree through SubscriptionUseCase and narrows it to the items a page type needs.
 * bindToolbarMenu inflates fixed menu layouts, and populateToolbarMenu adds items whose ids are
 * the integer function codes from SubscriptionFunctionCodes. Clicks are tracked and dispatched to
 * customer service, protocol pages, a privacy link or a quick-pay setting screen. Protocol pages
 * are resolved asynchronously through ConfigHelper and shown via openUrl. openUriSequentially
 * tries intent URIs one after another through MbaLauncher and can fall back to a web page.
 */
package com.oplus.pay.subscription.observer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.biz.QuickPayStatus
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.response.FunctionProtocolType
import com.oplus.pay.mba.MbaLauncher
import com.oplus.pay.settings.PaySettingsFacade
import com.oplus.pay.subscription.SubscriptionFunctionCodes
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.request.MenuTree
import com.oplus.pay.subscription.model.response.BaseMenuItem
import com.oplus.pay.subscription.model.response.ChildrenMenuItem
import com.oplus.pay.subscription.ui.out.setting.PreBackQuickPaySettingInfoActivity
import com.oplus.pay.subscription.ui.setting.QuickPaySettingInfoActivity
import com.oplus.pay.subscription.ui.setting.QuickPaySettingScene
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import com.oplus.pay.ui.util.UiHelper
import app.widget.DebouncedMenuItemListener
import webcallback.WebViewCallback
import mq.WebViewContainerHelper

/**
 * When fromPreBack is true, function code 110 opens PreBackQuickPaySettingInfoActivity; null and
 * false both lead to QuickPaySettingInfoActivity.
 */
class MenuObserver @JvmOverloads constructor(
    private val fromPreBack: Boolean? = null
) : CompatAabLifeLifecycle() {

    /**
     * Click handler for the menus inflated by bindToolbarMenu. Here item ids are menu resource
     * ids, not function codes. It returns true for every item, so a click is consumed even when
     * the id matches neither branch.
     */
    private fun onMenuItemSelected(
        activity: FragmentActivity,
        processToken: String?,
        menuObserver: MenuObserver,
        countryCode: String?,
        merchantNo: String?,
        currencyCode: String?,
        enterType: String,
        token: String?,
        item: MenuItem,
    ): Boolean {
        if (item.itemId == R.id.coin_description) {
            val callerPkgName = activity.packageName
            // The first argument concatenates to "105", the same code populateToolbarMenu maps to
            // the coin specification protocol. The last argument is "1" rather than enterType.
            SubscriptionUseCase.trackFunctionSsoid(
                '1'.toString() + "" + "0" + "5",
                "",
                callerPkgName,
                processToken ?: "",
                '1'.toString() + ""
            )
            // menuObserver is always this instance, as passed by bindToolbarMenu. The activity
            // serves as both the Activity and the lifecycle owner, so the protocol query is
            // observed only while the activity lives.
            menuObserver.openProtocol(
                activity,
                activity,
                FunctionProtocolType.COCOIN_SPECIFICATION.type,
                countryCode ?: "",
                merchantNo ?: "",
                currencyCode ?: ""
            )
        } else if (item.itemId == R.id.customer_consult) {
            val callerPkgName = activity.packageName
            // The code concatenates to "100", the consultation code also used by
            // populateToolbarMenu. Here enterType is forwarded as the last argument.
            SubscriptionUseCase.trackFunctionSsoid(
                '1'.toString() + "" + "0" + "0", // functionCodeConsultation
                "",
                callerPkgName,
                processToken ?: "",
                enterType
            )
            PaySettingsFacade.showCustomerService(activity)
            // The tracking call uses the hosting app's own package name, not the caller package
            // used for the function tracking above.
            val appPkgName = AppRuntime.getAppContext().packageName
            SubscriptionUseCase.trackReqPkgFunction(
                appPkgName, "consult", token ?: ""
            )
        }
        return true
    }

    /**
     * 过滤出快捷支付说明和快捷支付设置菜单
     *
     * @param menus 菜单列表
     * @return 过滤后的菜单列表
     */
    private fun filterQuickPayItems(menus: List<ChildrenMenuItem>?): MutableList<ChildrenMenuItem> {
        // Keeps only items whose mapped function code is 109 or 110, in their original order. A
        // menuCode missing from the map yields null and is dropped, and a null input gives an
        // empty list.
        val result: MutableList<ChildrenMenuItem> = mutableListOf()
        menus?.forEach { menu ->
            val menuCode = SubscriptionFunctionCodes.functionCodes[menu.menuCode]
            if (menuCode == 109
                || menuCode == 110
            ) {
                result.add(menu)
            }
        }
        return result
    }

    /**
     * 应用快捷支付状态
     *
     * @param menus  菜单列表
     * @param status 快捷支付状态
     * @return 应用状态后的菜单列表
     */
    private fun applyQuickPayStatus(
        menus: MutableList<ChildrenMenuItem>,
        status: String?,
    ): MutableList<ChildrenMenuItem> {
        // Only the first item mapped to 110 is considered. It is removed unless status equals
        // QuickPayStatus.VALID.value, so a null status also removes it. The list is changed in
        // place, and the same instance is returned.
        val item = menus.find {
            SubscriptionFunctionCodes.functionCodes[it.menuCode] == 110
        }
        if (item != null) {
            PayLogUtil.logInfoWithTag("MenuObserver", "hasQuickPaySet")
            if (status != QuickPayStatus.VALID.value) {
                menus.remove(item)
            }
        } else {
            PayLogUtil.logInfoWithTag("MenuObserver", "NO QuickPaySet")
        }
        return menus
    }

    /**
     * 加载菜单列表
     *
     * @param owner          生命周期所有者
     * @param qpse           快捷支付设置订阅额外信息
     * @param pageType       页面类型
     * @param quickPayStatus 快捷支付状态
     * @return 菜单列表
     */
    fun loadMenuList(
        owner: LifecycleOwner,
        qpse: QuickPaySubscriptionExtra?,
        pageType: Int,
        quickPayStatus: String? = null,
    ): LiveData<List<ChildrenMenuItem>> {
        // Each call creates a new LiveData and returns it at once. Its value is set later on every
        // SUCCESS emission from the query, and only while owner is active. If pageType is not 2, 3
        // or 111, or the expected group is missing, no value is ever set.
        val resultMenuList = MutableLiveData<List<ChildrenMenuItem>>()
        val processToken: String? = qpse?.bizExt?.processToken
        val countryCode: String = qpse?.bizExt?.countryCode ?: ""
        // The query is keyed by processToken and countryCode. When qpse or its bizExt is null, it
        // runs with a null token and an empty country.
        val liveData = SubscriptionUseCase.querySubscribeMenuList(MenuTree(processToken, countryCode))
        liveData.observe(owner) { resource ->
            resource?.run {
                when (status) {
                    Status.SUCCESS -> when (pageType) {
                        // Page type 2 takes the first top-level group mapped to code 2 and keeps
                        // only the 109 and 110 items from its children.
                        2 -> {
                            val item = resource.data?.paymentMethodAndManager?.paymentMethodAndManagerMenuList?.find {
                                SubscriptionFunctionCodes.functionCodes[it.menuCode] == 2
                            }
                            // 只保留快捷支付说明和快捷支付设置菜单
                            if (item != null) {
                                resultMenuList.value = filterQuickPayItems(item.children)
                            }
                        }
                        3 -> {
                            var menuItems: MutableList<ChildrenMenuItem> = mutableListOf()
                            // Every group is scanned, and a later group mapped to 3 with non-empty
                            // children replaces an earlier one. Unlike the other page types, this
                            // branch always sets a value, which may be an empty list.
                            resource.data?.paymentMethodAndManager?.paymentMethodAndManagerMenuList?.forEach { item ->
                                PayLogUtil.logErrorWithTag("MenuObserver", item.menuCode + " " + item.title)
                                if (SubscriptionFunctionCodes.functionCodes[item.menuCode] == 3 && !item.children.isNullOrEmpty()) {
                                    menuItems = item.children.orEmpty().toMutableList()
                                }
                            }
                            // 只保留快捷支付说明和快捷支付设置菜单
                            menuItems = filterQuickPayItems(menuItems)
                            menuItems = applyQuickPayStatus(menuItems, quickPayStatus)
                            resultMenuList.value = menuItems
                        }
                        111 -> {
                            // Page type 111 reads the same code-2 group as page type 2, but keeps
                            // the consultation items (codes 100 and 106) instead.
                            val item = resource.data?.paymentMethodAndManager?.paymentMethodAndManagerMenuList?.find {
                                SubscriptionFunctionCodes.functionCodes[it.menuCode] == 2
                            }
                            if (item != null) {
                                resultMenuList.value = filterConsultMenus(item.children)
                            }
                        }
                    }
                    // Errors are only logged, and resultMenuList keeps its previous value. Loading
                    // and other statuses are ignored.
                    Status.ERROR -> PayLogUtil.logErrorWithTag("MenuObserver", "ERROR: code: $code, message: $message")
                    else -> {}
                }
            }
        }
        return resultMenuList
    }

    private fun openProtocol(
        activity: Activity,
        lifecycleOwner: LifecycleOwner,
        type: String,
        countryCode: String,
        merchantNo: String,
        currencyCode: String,
    ) {
        // A cache key is built from merchant, country and currency. It is sent together with the
        // plain country code and a one-element list holding the requested category type.
        val resolveCountryCode = ConfigHelper.buildCacheKey(merchantNo, countryCode, currencyCode)
        val liveData = ConfigHelper.queryFunctionProtocol(CategoryNameParam(countryCode, resolveCountryCode, mutableListOf(type), false))
        liveData.observe(lifecycleOwner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    // Every returned protocol whose categoryName equals the requested type opens
                    // its own page. A protocol with a null indexUrl is skipped.
                    resource.data?.functionProtocolList?.filter {
                        it.categoryName == type
                    }?.forEach {
                        // The "{0}" placeholder is replaced with the cached device language. Then
                        // isInSplitMode is appended, joined with "&" when a query already exists,
                        // else with "?". For example, "x?a=1" becomes "x?a=1&isInSplitMode=true"
                        // and "x" becomes "x?isInSplitMode=true".
                        var url = it.indexUrl?.replace("{0}", DeviceLanguageCache.getCachedLanguage(activity))
                        url = url?.let { u ->
                            if (u.contains("?")) {
                                "$u&isInSplitMode=${UiHelper.isLargeScreenActivity(activity)}"
                            } else {
                                "$u?isInSplitMode=${UiHelper.isLargeScreenActivity(activity)}"
                            }
                        }
                        url?.let { openUrl(activity, countryCode, it) }
                    }
                }
                else -> {
                    // no-op for non-success statuses
                }
            }
        }
    }

    /**
     * Returns a LiveData that receives true only after MbaLauncher reports completion and the
     * activity has been started with the intent. Failure callbacks set false. The intent's scheme
     * plus ":" is passed to launchMba, with "uc:" used when the intent has no scheme.
     */
    private fun tryOpenDeepLink(activity: Activity, intent: Intent): LiveData<Boolean> {
        val liveData = MutableLiveData<Boolean>()
        try {
            MbaLauncher.launchMba(activity, "${intent.scheme ?: "uc"}:", intent, null,
                object : MbaLauncher.LaunchCallback {
                    override fun onComplete() {
                        activity.startActivity(intent)
                        liveData.value = true
                    }

                    override fun failed() {
                        liveData.value = false
                    }

                    override fun onErrorCode(errorCode: Int, errorMsg: String?) {
                        liveData.value = false
                    }
                })
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("MenuObserver", "e = ${e.message}")
            liveData.value = false
        }
        return liveData
    }

    private fun recordAndOpenSettings(targetUrl: String?, processToken: String?, activity: FragmentActivity) {
        // Tracking always happens, using empty strings for null values. The web page opens only
        // for a non-empty url.
        SubscriptionUseCase.trackProcessUrl(processToken ?: "", targetUrl ?: "")
        if (!targetUrl.isNullOrEmpty()) {
            PaySettingsFacade.openWebPage(activity, targetUrl, "", false)
        }
    }

    private fun parseIntentUri(linkUri: String?): Intent? {
        if (linkUri.isNullOrEmpty()) return null
        return try {
            // The URI is parsed with the intent scheme. Component and selector are cleared, so the
            // resulting intent is resolved from its action and data rather than any component
            // named inside the URI. Parse errors are logged and yield null.
            Intent.parseUri(linkUri, Intent.URI_INTENT_SCHEME).apply {
                component = null
                selector = null
            }
        } catch (e: Exception) {
            PayLogUtil.logExceptionWithTag("MenuObserver", e)
            null
        }
    }

    private fun filterConsultMenus(menus: List<ChildrenMenuItem>?): MutableList<ChildrenMenuItem> {
        // Keeps children mapped to codes 100 or 106, preserving order. A null input gives an empty
        // list.
        val result: MutableList<ChildrenMenuItem> = mutableListOf()
        menus?.forEach { menu ->
            if (SubscriptionFunctionCodes.functionCodes[menu.menuCode] == 100
                || SubscriptionFunctionCodes.functionCodes[menu.menuCode] == 106
            ) {
                result.add(menu)
            }
        }
        return result
    }

    /**
     * Tries uris recursively from index onward, and reaching uris.size ends the chain. An
     * unparseable entry is skipped at once. For a parsed entry, the next one is tried only after
     * the previous launch has reported false. For example, with [a, b], if a fails, b is tried; if
     * b also fails, the fallback page from b's url parameter opens.
     */
    fun openUriSequentially(activity: FragmentActivity, processToken: String, uris: List<String>, index: Int) {
        PayLogUtil.logInfoWithTag("MenuObserver", "uris index=$index")
        if (index == uris.size) {
            PayLogUtil.logInfoWithTag("MenuObserver", "over list size")
            return
        }
        val intent = parseIntentUri(uris[index])
        if (intent != null) {
            val liveData = tryOpenDeepLink(activity, intent)
            // Each attempt is tracked with "1" or "0". Observing with the activity stops the chain
            // once the activity is destroyed.
            liveData.observe(activity) { openResult ->
                SubscriptionUseCase.trackProcessUri(processToken, uris[index] ?: "", if (openResult) "1" else "0")
                if (openResult) {
                    return@observe
                }
                if (index < uris.size - 1) {
                    openUriSequentially(activity, processToken, uris, index + 1)
                } else {
                    PayLogUtil.logInfoWithTag("MenuObserver", "failure to open uri")
                    // The fallback reads the "url" query parameter of the last URI's data.
                    // runCatching logs any exception from parsing it, for example from a URI
                    // without a hierarchical part.
                    kotlin.runCatching {
                        val uri = intent.data
                        val targetUrl = uri?.getQueryParameter("url")
                        PayLogUtil.logInfoWithTag("MenuObserver", "targetUrl:$targetUrl")
                        recordAndOpenSettings(targetUrl, processToken, activity)
                    }.onFailure {
                        PayLogUtil.logErrorWithTag("MenuObserver", "${it.message}")
                    }
                }
            }
        } else {
            PayLogUtil.logInfoWithTag("MenuObserver", "constructIntent linkUri[$index] result=null")
            openUriSequentially(activity, processToken, uris, index + 1)
        }
    }

    /**
     * Shared entry point for web pages. Both openProtocol and privacy clicks go through it, and
     * callback is optional.
     */
    fun openUrl(context: Context, countryCode: String, url: String, callback: WebViewCallback? = null) {
        WebViewContainerHelper.openWebContainer(context, countryCode, url, callback)
    }

    /**
     * 绑定工具栏菜单
     *
     * @param activity          Activity
     * @param toolbar           工具栏
     * @param menuList          菜单列表
     * @param processToken      过程令牌
     * @param token             会话令牌
     * @param enterType         进入类型
     * @param countryCode       国家代码
     * @param merchantNo        商户号
     * @param currencyCode      币种代码
     */
    fun bindToolbarMenu(
            activity: FragmentActivity, toolbar: COUIToolbar, menuList: List<BaseMenuItem>?,
            processToken: String?, token: String?, enterType: String, countryCode: String?, merchantNo: String?,
            currencyCode: String?,
    ): LiveData<Int> {
        // A null or empty menuList returns before the toolbar is cleared or a listener is set.
        val result: MutableLiveData<Int> = MutableLiveData()
        if (menuList == null || menuList.isEmpty()) {
            PayLogUtil.logWarn("MenuObserver", "setMenuItem menuList size is 0 or null")
            return result
        }
        toolbar.menu.clear()
        // Only two layouts exist: a single CUSTOMER_CONSULT item, or two items drawn from
        // CUSTOMER_CONSULT and COCOIN_SPECIFICATION in either order. Any other list leaves the
        // cleared menu empty, but the click listener is still installed.
        if (menuList.size == 1 && menuList[0].menuCode == "CUSTOMER_CONSULT") {
            toolbar.inflateMenu(R.menu.opay_ft_pay_subscription_customer_consult)
        } else if (menuList.size == 2
                && (menuList[0].menuCode == "CUSTOMER_CONSULT" || menuList[0].menuCode == "COCOIN_SPECIFICATION")
                && (menuList[1].menuCode == "COCOIN_SPECIFICATION" || menuList[1].menuCode == "CUSTOMER_CONSULT")
        ) {
            toolbar.inflateMenu(R.menu.opay_ft_pay_subscription_coin_description_and_customer_consult)
        }
        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            onMenuItemSelected(
                    activity,
                    processToken, this, countryCode, merchantNo, currencyCode, enterType,
                    token,
                    item
            )
        }
        return result
    }

    fun populateToolbarMenu(
        activity: FragmentActivity, toolbar: COUIToolbar, menuList: List<BaseMenuItem>?,
        processToken: String?, countryCode: String?,
        merchantNo: String? = null,
        currencyCode: String? = null,
        token: String?,
        bizExt: BizExt?,
        showAsAction: Int = -1,
        launcher: ActivityResultLauncher<Intent>? = null
    ): LiveData<Int> {
        // The returned LiveData receives the function code of any clicked item that the when block
        // below does not handle, so the caller can act on it.
        val menuItemLiveData = MutableLiveData<Int>()
        if (menuList.isNullOrEmpty()) {
            PayLogUtil.logWarn("MenuObserver", "setMenuItem menuList size is 0 or null")
            return menuItemLiveData
        }
        // Holds the link of the last PRIVACY_INFO item. The code-104 click reads it later, and it
        // stays empty when no such item exists.
        var privacyLinkUrl: String? = ""
        val menu = toolbar.menu
        menu.clear()
        var index = 0
        // 基础：把 BaseMenuItem 转为 keyInt
        val normalized = menuList.mapNotNull {
            val keyInt = SubscriptionFunctionCodes.functionCodes[it.menuCode]
            if (keyInt != null) it to keyInt else null
        }
        normalized.forEach { (item, keyInt) ->
            if (item.menuCode == "PRIVACY_INFO") {
                privacyLinkUrl = item.linkUrl
            }
            // Items are added in group 0 with consecutive order values starting at 0. When
            // showAsAction is not -1, it is passed to setIcon and the item is always shown on the
            // toolbar.
            menu.add(0, keyInt, index++, item.title).apply {
                if (showAsAction != -1) {
                    setIcon(showAsAction)
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) // 2
                }
            }
        }
        // Every click is tracked with its function code as a string before dispatch, including
        // codes that fall through to the LiveData.
        val menuListener = { item: MenuItem ->
            val subSsoid = item.itemId.toString()
            val callerPkgName = activity.packageName
            SubscriptionUseCase.trackFunctionSsoid(
                subSsoid,
                "",
                callerPkgName,
                processToken ?: "",
                ""
            )
            PayLogUtil.logInfoWithTag("MenuObserver", "functionId=" + item.itemId)
            // 菜单项 id 即功能码
            when (item.itemId) {
                100 -> {
                    PaySettingsFacade.showCustomerService(activity)
                    val appPkgName = AppRuntime.getAppContext().packageName
                    SubscriptionUseCase.trackReqPkgFunction(
                        appPkgName, "consult", token ?: ""
                    )
                }
                101 -> PaySettingsFacade.showServiceTelDialog(activity, false)
                102 -> PaySettingsFacade.sendServiceEmail(activity, false)
                103 -> {
                    // The service chat opens only when both countryCode and processToken are
                    // non-empty. Otherwise the click does nothing beyond the tracking above.
                    if (!countryCode.isNullOrEmpty() && !processToken.isNullOrEmpty()) {
                        PaySettingsFacade.openServiceChat(activity, countryCode, false, token ?: "", processToken)
                        // 子页面进入动画
                        activity.overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
                        val appPkgName = AppRuntime.getAppContext().packageName
                        SubscriptionUseCase.trackReqPkgFunction(
                            appPkgName, "help_and_feedback", token ?: ""
                        )
                    }
                }
                104 -> {
                    // A missing privacy link is passed as an empty string to openUrl.
                    openUrl(activity, countryCode ?: "", privacyLinkUrl ?: "")
                    val appPkgName = AppRuntime.getAppContext().packageName
                    SubscriptionUseCase.trackReqPkgFunction(
                        appPkgName, "privacy", token ?: ""
                    )
                }
                // Codes 105, 108 and 109 all go through openProtocol and differ only in the
                // protocol type. Code 109 also tracks an "instruction" button event.
                105 -> openProtocol(
                    activity, activity, FunctionProtocolType.COCOIN_SPECIFICATION.type,
                    countryCode ?: "", merchantNo ?: "", currencyCode ?: ""
                )
                108 -> openProtocol(
                    activity, activity, FunctionProtocolType.COCOIN_VOUCHERS_SPECIFICATION.type,
                    countryCode ?: "", merchantNo ?: "", currencyCode ?: ""
                )
                109 -> {
                    openProtocol(
                        activity, activity, FunctionProtocolType.QUICK_PAY_SPECIFICATION.type,
                        countryCode ?: "", merchantNo ?: "", currencyCode ?: ""
                    )
                    SubscriptionUseCase.trackReqPkgButton(
                        bizExt?.pkgNameByBusiness ?: "", token ?: "", "instruction"
                    )
                }
                // The screen is chosen by fromPreBack, and the launcher is forwarded so the caller
                // can receive a result. The extra is null when bizExt is null.
                110 -> {
                    if (fromPreBack == true) {
                        val scene = QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE.value
                        val extra = bizExt?.let { QuickPaySettingSubscriptionExtra(it, token) }
                        PreBackQuickPaySettingInfoActivity.start(activity, extra, scene, launcher)
                    } else {
                        val scene = QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE
                        val extra = bizExt?.let { QuickPaySettingSubscriptionExtra(it, token) }
                        QuickPaySettingInfoActivity.launch(activity, scene, null, extra, launcher)
                    }
                    SubscriptionUseCase.trackReqPkgButton(
                        bizExt?.pkgNameByBusiness ?: "", token ?: "", "quick_pay_setting"
                    )
                }
                else -> menuItemLiveData.value = item.itemId
            }
            true
        }

        // The click listener is wrapped in DebouncedMenuItemListener with a 500L argument. It
        // returns true for every item once the branch has run.
        toolbar.setOnMenuItemClickListener(DebouncedMenuItemListener(500L, menuListener))
        return menuItemLiveData
    }
}
