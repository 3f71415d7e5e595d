/*
 * A no-argument function object that finishes the held activity when called.
 */
package com.oplus.pay.subscription.observer

import androidx.fragment.app.FragmentActivity

internal class FinishActivityAction(val activity: FragmentActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
