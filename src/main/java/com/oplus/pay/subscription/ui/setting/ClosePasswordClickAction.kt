/*
 * Handles a click by first navigating to the close page with the subscription extra and the
 * fragment's full nav options. It then reports the click through the fragment's quickPayViewModel,
 * tagged with the quick switch's current state. The navigation call comes first, so if it throws,
 * no report is sent.
 */
package com.oplus.pay.subscription.ui.setting

import android.view.View
import androidx.navigation.Navigation
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra

/**
 * Navigates to the close password page and reports the click.
 * param [applyView]
 * param [extra]
 * param [fragment]
 */
class ClosePasswordClickAction(
        private val applyView: View,
        private val extra: QuickPaySettingSubscriptionExtra?,
        private val fragment: QuickPaySettingInfoFragment
) : (View) -> Unit {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(v: View) {
        if (PatchProxy.proxy(arrayOf(v), this, changeQuickRedirect, false, 15013, arrayOf(View::class.java), Void.TYPE).isSupported) {
            return
        }
        // The controller is found from applyView; findNavController throws IllegalStateException
        // when neither that view nor its parents carry a NavController.
        Navigation.findNavController(applyView).navigate(
                QuickPayCloseDialogFragmentDirections.actionFragmentQuickPayClose(extra),
                fragment.fullNavOptions
        )
        fragment.quickPayViewModel.apply {
            // A null extra or null fields become empty strings, so the report is still sent. The
            // last argument is "open" only when quickSwitch exists and is checked; it is "close"
            // both when the switch is unchecked and when quickSwitch is null.
            uploadButtonClick(
                    extra?.bizExt?.pkgNameByBusiness ?: "",
                    extra?.token ?: "",
                    "payment_close",
                    if (fragment.quickSwitch?.isChecked == true) {
                        "open"
                    } else {
                        "close"
                    })
        }
    }
}
