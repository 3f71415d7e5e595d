/*
 * Opens a marketing link from a payment screen. The entry point copies the link's fields into an
 * account link object and resolves it. A resolved local-web link goes to the URL path; any other
 * resolved link opens itself. The URL path launches the in-app web page at once for domains the
 * config accepts. Any other URL first gets a confirmation dialog; a tracking event is uploaded
 * when the dialog is shown and another when the user confirms, before the same web page is
 * launched. Tracking happens only when bizExt is non-null.
 */
package pay.deeplink

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.marketing.model.response.Link
import com.oplus.pay.ui.WebPageShowActivity
import com.platform.usercenter.newcommon.router.LinkInfoHelp
import com.platform.usercenter.proxy.entity.LinkDataAccount
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.dialog2.PayDialogs
import app.analytics.PayResultTrackEvents

object DeepLinkHelper {
    private fun openLink(
        activity: Activity,
        link: Link?,
        trackId: String,
        bizExt: BizExt?
    ) {
        // Returns without opening anything when the link or its detail is null; an empty detail
        // still passes this check.
        if (link == null || link.linkDetail == null) {
            PayLogUtil.logErrorWithTag(
                "DeepLinkHelper",
                "link is null or linkDetail is null or empty"
            )
            return
        }
        val linkDataAccount = LinkDataAccount()
        linkDataAccount.downloadUrl = link.downloadUrl
        linkDataAccount.trackId = link.trackId
        linkDataAccount.linkDetail = link.linkDetail
        // The result may be null; then neither branch opens anything, because the else branch uses
        // a safe call.
        val linkInfo = LinkInfoHelp.getLinkInfoFromAccount(activity, linkDataAccount)
        // Local-web links go through openUrl, so their URL is checked against the domain config
        // instead of being opened directly.
        if (linkInfo != null && linkInfo.isTypeLocalWeb) {
            openUrl(activity, linkInfo.linkUrl, trackId, bizExt)
        } else {
            linkInfo?.open(activity)
        }
    }

    private fun openUrl(
        activity: Activity,
        url: String?,
        trackId: String,
        bizExt: BizExt?
    ) {
        if (url == null) {
            return
        }
        // Accepted domains open immediately, with no dialog and no tracking.
        if (ConfigHelper.isAvailableDomain(url)) {
            WebPageShowActivity.launch(activity, "", url)
        } else {
            // Link外跳URL判断白名单，默认显示风险弹窗确认是否放行外链
            //弹窗SAU埋点
            bizExt?.let {
                // Each has-token flag is "0" when processToken or prePayToken is null or empty and
                // "1" otherwise; a null currency or product name is sent as an empty string.
                AutoTrace.get().upload(
                    PayResultTrackEvents.buildRiskWarningDialogEvent(
                        it.processToken,
                        it.partnerOrder,
                        it.partnerCode,
                        it.countryCode,
                        it.currency ?: "",
                        it.actualAmount,
                        it.source,
                        AppContext.requiredContext.packageName,
                        it.productName ?: "",
                        "",
                        if (TextUtils.isEmpty(it.processToken)) "0" else "1",
                        it.screenType,
                        "2",
                        trackId,
                        url,
                        it.prePayToken ?: "",
                        if (TextUtils.isEmpty(it.prePayToken)) "0" else "1",
                        it.defaultPayType
                    )
                )
            }
            val dialogTitle = AppContext.requiredContext.getString(R.string.pay_result_dialog_title_risk)
            val positiveButtonName = AppContext.requiredContext.getString(R.string.pay_result_dialog_continue)
            val negativeButtonName = AppContext.requiredContext.getString(R.string.pay_result_dialog_cancel)
            // The lambda captures bizExt, url and trackId, so the click handler tracks and
            // launches with the same values the dialog was shown for.
            PayDialogs.showSimpleDialog(
                activity,
                dialogTitle,
                negativeButtonName,
                positiveButtonName
            ) { dialog: DialogInterface?, which: Int ->
                onRiskDialogClick(
                    bizExt,
                    activity,
                    url,
                    trackId,
                    dialog,
                    which
                )
            }.show()
        }
    }

    private fun onRiskDialogClick(
        bizExt: BizExt?, activity: Activity, url: String, trackId: String,
        dialog: DialogInterface?, which: Int
    ) {
        // A click on any button other than positive or negative does nothing.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                if (dialog != null) {
                    dialog.dismiss()
                }
                bizExt?.let {
                    // Unlike the dialog-shown event, the eighth argument here is an empty string
                    // in place of the package name.
                    AutoTrace.get().upload(
                        PayResultTrackEvents.buildRiskWarningDialogButtonEvent(
                            it.processToken,
                            it.partnerOrder,
                            it.partnerCode,
                            it.countryCode,
                            it.currency ?: "",
                            it.actualAmount,
                            it.source,
                            "",
                            it.productName ?: "",
                            "",
                            if (TextUtils.isEmpty(it.processToken)) "0" else "1",
                            it.screenType,
                            "2",
                            trackId,
                            url,
                            it.prePayToken ?: "",
                            if (TextUtils.isEmpty(it.prePayToken)) "0" else "1",
                            it.defaultPayType
                        )
                    )
                }
                // 跳转sdk的webview
                WebPageShowActivity.launch(activity, "", url)
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                if (dialog != null) {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * The link is non-null here, but openLink still checks linkDetail for null.
     */
    fun openDeepLink(
        activity: Activity,
        link: Link, trackId: String, bizExt: BizExt?
    ) {
        openLink(activity, link, trackId, bizExt)
    }
}
