/*
 * Opens the web container through WebContainerRouter, picking a fragment and activity pair from
 * showToolbar and attaching the country code, the statement flag and interceptors before start.
 * openWebContainer also posts an open event, refreshes the cached statement flag and may turn on
 * offline files for one page in the China build. startWithUrl builds the same router but adds only
 * the interceptors and JS APIs its caller passes. Both methods read the shared inChina field, so a
 * refresh made by openWebContainer also reaches later startWithUrl calls.
 */
package com.oplus.pay.web.usecase

import android.app.Activity
import android.content.Context
import android.net.Uri
import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.web.interceptors.DeviceHeaderInterceptor
import com.oplus.pay.web.interceptors.ExtraParamsInterceptor
import com.oplus.pay.web.interceptors.PayGetTokenInterceptor
import com.oplus.pay.web.interceptors.PayLaunchInterceptor
import com.oplus.pay.web.ui.OplusPayWebContainerActivity
import com.oplus.pay.web.ui.PayWebFragment
import com.oplus.pay.web.ui.PayWebToolbarActivity
import com.oplus.pay.web.ui.PayWebToolbarFragmentUnique
import com.oplus.web.container.comunication.jsapi.AbstractJsApi
import com.oplus.web.container.webview.core.WebContainerRouter
import interceptor.BaseDeviceHeaderInterceptor
import interceptor.BaseExtraParamsInterceptor
import event.WebContainerOpenEvent
import app.holder.BizEventReporter
import webcallback.WebViewCallback

object WebContainerUseCase {

    /**
     * 是否在中国
     */
    private val chinaRegion by lazy {
        "China" == AppInfo.getMetaDataValue(AppContext.getAppContext(), "FLAVOR_REGION")
    }

    /**
     * Each openWebContainer call posts one WebContainerOpenEvent with the country code;
     * startWithUrl posts none.
     */
    private fun postEvent(countryCode: String) {
        BizEventReporter.post(WebContainerOpenEvent(countryCode))
    }

    /**
     * The region comes from the FLAVOR_REGION metadata, read once on first use and then cached, so
     * it cannot change while the process runs.
     */
    private fun isChina(): Boolean {
        return chinaRegion
    }

    /**
     * Filled from the permission statement check when the object is first loaded; it is separate
     * from the region check in isChina. Only openWebContainer rechecks it, and only while it is
     * false, so once true it stays true.
     */
    private var inChina: Boolean =
        PermissionStatementHelper.shouldShowStatement(AppContext.getAppContext())

    /**
     * 打开web容器
     */
    fun openWebContainer(
        context: Context,
        countryCode: String,
        url: String,
        webViewCallback: WebViewCallback?,
        showToolbar: Boolean,
        allowWebOfflineMode: Boolean
    ) {
        PayLogUtil.logInfoWithTag("WebContainerUseCase", "WebContainerUseCase startOpenWebContainer - showToolbar: $showToolbar, webViewCallback: ${webViewCallback != null}")

        // 根据需要选择不同的fragment和activity
        val (fragmentClass, activityClass) = if (showToolbar) {
            // showToolbar true selects the pay container pair; false selects the toolbar pair.
            Pair(PayWebFragment::class.java, OplusPayWebContainerActivity::class.java)
        } else {
            Pair(PayWebToolbarFragmentUnique::class.java, PayWebToolbarActivity::class.java)
        }
        
        PayLogUtil.logInfoWithTag("WebContainerUseCase", 
            "WebContainerUseCase using fragment: ${fragmentClass.simpleName}, activity: ${activityClass.simpleName}")


        postEvent(countryCode = countryCode)
        // Re-queried with the caller's context on each call until it returns true; nothing sets it
        // back to false.
        if (!inChina) {
            inChina = PermissionStatementHelper.shouldShowStatement(context)
        }

        // 判断是否需要启用离线文件
        val setOfflineEnabled = if (isChina()) {
            (kotlin.runCatching {
                //仅对订阅设置页生效
                Uri.parse(url).path == "/settings/subscription"
            }.getOrNull() ?: false)
        } else {
            false
        }
        // The router below gets interceptors added in the order token, extra params, launch,
        // device header, and offline mode is requested only when this flag and allowWebOfflineMode
        // are both true.
        PayLogUtil.logInfoWithTag(
            "WebContainerUseCase",
            "WebContainerUseCase WebContainerRouter setOfflineEnabled=$setOfflineEnabled"
        )
        // 启动WebContainerRouter
        WebContainerRouter()
            .setUri(Uri.parse(url))
            .setContainer(fragmentClass, activityClass)
            .setCountryCode(countryCode)
            .setInChina(inChina)
            .addInterceptor(PayGetTokenInterceptor())
            .addInterceptor(ExtraParamsInterceptor())
            .addInterceptor(PayLaunchInterceptor(countryCode))
            .addInterceptor(DeviceHeaderInterceptor())
            .setWebViewCallback(webViewCallback)
            .setOfflineEnabled(context, setOfflineEnabled && allowWebOfflineMode)
            .start(context)
        
        PayLogUtil.logInfoWithTag("WebContainerUseCase", "WebContainerUseCase WebContainerRouter started")
    }

    /**
     * Opens a link in the toolbar container (the pay container when showToolbar is set) with the JS
     * APIs given; the page gets the account through them, so the token is not put in the link.
     */
    fun startWithUrl(
        activity: Activity,
        countryCode: String,
        token: String,
        url: String,
        webViewCallback: WebViewCallback?,
        showToolbar: Boolean,
        headers: BaseDeviceHeaderInterceptor?,
        params: BaseExtraParamsInterceptor?,
        vararg apis: AbstractJsApi
    ) {
        // Unlike openWebContainer, no open event is posted, offline mode is left unset and inChina
        // is used as cached, without a recheck.
        val router = WebContainerRouter()
            .setUri(Uri.parse(url))
            .setCountryCode(countryCode)
            .setInChina(inChina)
            .setWebViewCallback(webViewCallback)
        // Same container choice as openWebContainer.
        if (showToolbar) {
            router.setContainer(PayWebFragment::class.java, OplusPayWebContainerActivity::class.java)
        } else {
            router.setContainer(PayWebToolbarFragmentUnique::class.java, PayWebToolbarActivity::class.java)
        }
        // Null headers or params are skipped; every JS API is then added as an interceptor in
        // argument order, so with neither and no APIs the router starts without interceptors.
        headers?.let { router.addInterceptor(it) }
        params?.let { router.addInterceptor(it) }
        apis.forEach { router.addInterceptor(it) }
        router.start(activity)
    }
}
