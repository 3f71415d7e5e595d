/*
 * Hosts the user's subscription list. It reuses a SubscriptionMainFragment found by tag, or
 * creates one, and puts it into the container. If there is no network, it shows a toast and
 * finishes. It also reports that orientation may not change.
 */
package com.oplus.pay.subscription.ui.subscription

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.ui.BaseActivity
import network.NetworkUtils

/**
 * Activity for user's subscription list
 */
@Route(path = "/PaySubscription/subscription")
public class SubscriptionActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_layout_overview_container)

        // After recreation the fragment manager restores the tagged fragment, and reusing it here
        // avoids adding a second copy.
        var payFragment =
            this.supportFragmentManager.findFragmentByTag("SubscriptionMainFragment")

        if (payFragment == null) {
            payFragment = SubscriptionMainFragment()
        }

        this.supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.opay_paysub_overview_pay_container,
                payFragment,
                "SubscriptionMainFragment"
            )
            .commit()

        // The check runs after commit, so the transaction is already queued even when the activity
        // finishes at once.
        if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
            ToastUtil.showToast(R.string.net_error)
            finish()
        }
    }


    override fun canChangeOrientation(): Boolean {
        return false
    }

}
