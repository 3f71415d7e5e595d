/*
 * Supports the account flow with three independent helpers: a cross-border warning dialog, a
 * lookup of the SDK business id and key, and a guarded SDK initialisation. createCrossBorderDialog
 * reads the business config for a country and records a launch trace. It wires every exit
 * (acknowledge, modify and cancel) to the caller's negative callback, and the modify path first
 * opens the configured link and records completion. getEnvBizIds prefers values from an optional
 * routed provider and falls back to manifest metadata.
 */
package com.oplus.pay.assets.util

import com.coui.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import app.appinfo.AppInfo
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.assets.manager.AcAccountSdkManager
import com.oplus.pay.assets.usecase.RealNameUseCase
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.response.Link
import com.oplus.pay.subscription.provider.IAccountEnvProvider
import com.oplus.pay.ui.util.UiHelper
import json.GsonHolder
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Description：Account sdk related tools
 */
internal object AccountSdkHelper {

    /**
     * Captures the Link type as a reflective Type for the Gson call in onModifyClicked.
     */
    class LinkTypeToken: TypeToken<Link>()

    private fun onModifyClicked(bizConfigInfo: BizConfigInfo?, activity: Activity, negative: () -> Unit?, d: DialogInterface, which: Int) {

        try {
            // With no config or no link, the empty string goes to Gson, which leaves linkGsonData
            // null, so no link is opened.
            val link = bizConfigInfo?.accountExchangeAreaLink ?: ""
            val type = LinkTypeToken().type
            // A malformed link is logged and skipped; the dialog still finishes normally
            val linkGsonData = try {
                GsonHolder.gson.fromJson<Link>(link, type)
            } catch (e: Exception) {
                PayLogUtil.d(e.message)
                null
            }
            if (linkGsonData != null) {
                MarketingManager.openMarketingLink(activity, linkGsonData, "", null)
            }
            RealNameUseCase.traceComplete()
            // Defers the caller's callback by 500 ms on the current thread's looper, after any
            // link has been launched.
            Handler().postDelayed({
                negative.invoke()
            }, 500)
        } catch (e: Exception) {
            PayLogUtil.error("AccountSdkHelper", "AccountCrossBorderDialog Exception$e")
        }
    }

    private fun onKnowClicked(negative: () -> Unit?, d: DialogInterface, which: Int) {
        negative.invoke()
    }

    private fun onCancelled(negative: () -> Unit?, d: DialogInterface) {
        negative.invoke()
    }

    private fun getAccountEnvProvider(): IAccountEnvProvider? {
        return try {
            // Returns null when the route does not resolve to an IAccountEnvProvider or navigation
            // throws, which sends getEnvBizIds to the metadata branch.
            ARouter.getInstance().build("/Pay_Asset_Center_Env/config").navigation() as? IAccountEnvProvider
        } catch (e: java.lang.Exception) {
            PayLogUtil.d("getAccountEnvProvider:$e")
            null
        }
    }

    fun getEnvBizIds(): Pair<String, String> {
        var bizID: String = ""
        var bizK: String = ""
        val accountEnvProvider = getAccountEnvProvider()
        // Expects the list to hold the id at index 0 and the key at index 1, and a null list takes
        // the metadata branch instead.
        accountEnvProvider?.getEnvList()?.also {
            PayLogUtil.debug("getAccountEnvProvider debug Type")
            bizID = it[0]
            bizK = it[1]
        } ?: run {
            PayLogUtil.debug("getAccountEnvProvider release Type")
            // Both values are read from the application's manifest meta-data under these keys.
            bizID = AppInfo.getMetaDataValue(AppContext.getContext(), "IdSDKBizID")
            bizK = AppInfo.getMetaDataValue(AppContext.getContext(), "IdSDKBizk")
        }
        return Pair(bizID, bizK)
    }

    fun createCrossBorderDialog(activity: Activity, isDark: Boolean, countryCode: String, negative: () -> Unit?): AlertDialog {
        // The cache key is built from the country code alone, with the other parts empty, and info
        // may be null, which the modify handler tolerates.
        val info = ConfigHelper.getBizConfig(ConfigHelper.buildCacheKey("", countryCode, ""))
        RealNameUseCase.traceLaunch()
        val builder = AlertDialogBuilder(activity, UiHelper.getWarningDialogStyle(activity, isDark))
        builder.setTitle(builder.getContext().resources.getString(R.string.opay_lib_ui_account_cross_border_title))
        builder.setMessage(builder.getContext().resources.getString(R.string.opay_lib_ui_account_cross_border_desc))
        builder.setNegativeButton(R.string.unipay_know) { dialog, which -> onKnowClicked(negative, dialog, which) }
        builder.setPositiveButton(R.string.opay_lib_ui_account_cross_border_modify) { dialog, which ->
            onModifyClicked(info, activity, negative, dialog, which)
        }
        val dialog = builder.create()
        // Touching outside cannot dismiss the dialog, but a back-press cancel still reaches the
        // negative callback through the cancel listener.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener { onCancelled(negative, it) }
        return dialog
    }

    fun initAccountSdk(context: Context) {
        try {
            // Failures are logged and swallowed, so callers cannot tell whether initialisation
            // succeeded.
            AcAccountSdkManager.init(context)
            PayLogUtil.info("AccountSdkHelper", "AcAccountSdkManager initialized successfully")
        } catch (e: Exception) {
            PayLogUtil.error("AccountSdkHelper", "Failed to initialize AcAccountSdkManager: ${e.message}")
        }
    }

}
