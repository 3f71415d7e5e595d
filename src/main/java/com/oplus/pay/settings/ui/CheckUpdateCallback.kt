/*
 * Handles the outcome of an update check, where success and error both dismiss the settings
 * screen's loading state if the screen is still reachable. On error, a code that SolviLinManager
 * accepts for upgrade only produces an install-tips analytics event built from the order details.
 * Any other code is handed back to the screen, with a toast when canDownload accepts it, and other
 * statuses are ignored.
 */
package com.oplus.pay.settings.ui

import app.analytics.EventParams
import android.text.TextUtils
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.settings.api.model.SettingsExtra
import com.platform.usercenter.trace.rumtime.AutoTrace
import solvilin.SolviLinManager
import java.lang.ref.SoftReference

/**
 * Each use of the activity reads it through the soft reference and is skipped when the reference
 * or its target is null.
 */
class CheckUpdateCallback(
    private val activityRef: SoftReference<SettingActivity>?,
    private val settingsExtra: SettingsExtra?
) : (Resource<String>) -> Unit {

    override fun invoke(updateInfo: Resource<String>) {
        when (updateInfo.status) {
            Status.SUCCESS -> {
                activityRef?.get()?.let {
                    SettingActivity.dispatchDismissLoading(it)
                }
                PayLogUtil.logInfoWithTag(
                    SettingActivity.logTag,
                    "SUCCESS checkUpdate:$updateInfo"
                )
            }
            Status.ERROR -> {
                PayLogUtil.logInfoWithTag(SettingActivity.logTag, "ERROR checkUpdate:$updateInfo")
                activityRef?.get()?.let {
                    SettingActivity.dispatchDismissLoading(it)
                }
                val diffInstance = SolviLinManager
                // Codes accepted here only produce the analytics event, so nothing is sent back to
                // the activity and no toast is shown.
                if (diffInstance.canUpgrade(updateInfo.code)) {
                    // The event is uploaded only when both the extra and its bizExt are present;
                    // null optional fields go out as empty strings, and the prePayToken flag is 1
                    // when a token exists, otherwise 0.
                    settingsExtra?.let { extra ->
                        extra.bizExt?.let { bizExt ->
                            AutoTrace.get().upload(
                                EventParams.versionUpdateTipsInstallEvent(
                                    bizExt.processToken,
                                    bizExt.partnerOrder,
                                    bizExt.partnerCode,
                                    bizExt.countryCode,
                                    bizExt.currency ?: "",
                                    bizExt.actualAmount,
                                    bizExt.source,
                                    bizExt.pkgNameByBusiness,
                                    bizExt.productName ?: "",
                                    "",
                                    bizExt.isLogin,
                                    bizExt.screenType,
                                    bizExt.prePayToken ?: "",
                                    if (TextUtils.isEmpty(bizExt.prePayToken)) "0" else "1",
                                    bizExt.defaultPayType
                                )
                            )
                        }
                    }
                } else {
                    activityRef?.get()?.let {
                        SettingActivity.dispatchUpdateResult(it, updateInfo, settingsExtra)
                    }
                    // The toast does not depend on whether the activity was still reachable.
                    if (diffInstance.canDownload(updateInfo.code)) {
                        ToastUtil.showToast(com.oplus.pay.R.string.upgrade_check_update_no_verion)
                    }
                }
            }
            else -> {
                // do nothing.
            }
        }
    }
}
