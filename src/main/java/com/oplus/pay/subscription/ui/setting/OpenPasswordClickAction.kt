/*
 * Handles a click by navigating to the password setting page with the subscription extra and the
 * fragment's full nav options. It then reports a "payment_password" click through the fragment's
 * quickPayViewModel, tagged with the quick switch's state. The report is sent only after navigate
 * returns without throwing.
 */
package com.oplus.pay.subscription.ui.setting

import android.view.View
import androidx.navigation.Navigation
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra

/**
 * Navigates to the open password page and reports the click.
 * param [applyView]
 * param [extra]
 * param [fragment]
 */
class OpenPasswordClickAction(
        private val applyView: View,
        private val extra: QuickPaySettingSubscriptionExtra?,
        private val fragment: QuickPaySettingInfoFragment
) : (View) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(v: View) {
        if (PatchProxy.proxy(arrayOf(v), this, changeQuickRedirect, false, 15011, arrayOf(View::class.java), Void.TYPE).isSupported) {
            return
        }
        // The action comes from QuickPayCloseDialogFragment's directions, so it must be reachable
        // from the controller's current destination; otherwise navigate throws
        // IllegalArgumentException.
        Navigation.findNavController(applyView).navigate(
                QuickPayCloseDialogFragmentDirections.actionFragmentSettingPass(extra),
                fragment.fullNavOptions
        )
        fragment.quickPayViewModel.apply {
            // Null extra fields are sent as empty strings. The state is "open" only for an
            // existing, checked quickSwitch; otherwise it is "close".
            uploadButtonClick(
                    extra?.bizExt?.pkgNameByBusiness ?: "",
                    extra?.token ?: "",
                    "payment_password",
                    if (fragment.quickSwitch?.isChecked == true) {
                        "open"
                    } else {
                        "close"
                    })
        }
    }

}
